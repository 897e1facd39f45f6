/*
 * Plain holder for three lists of position ids: posIds, ignoredIds and blockedIds. Setters keep
 * the caller's list itself, and getters return null until a setter runs.
 */
package cn.ixdania.admobgensdk.biz.model;

import java.util.List;

public class AdIdGroups {

    public List<String> posIds;
    public List<String> ignoredIds;
    public List<String> blockedIds;

    public List<String> getPosIds() {
        return posIds;
    }

    public List<String> getIgnoredIds() {
        return ignoredIds;
    }

    public List<String> getBlockedIds() {
        return blockedIds;
    }

    public void setPosIds(List<String> posIds) {
        this.posIds = posIds;
    }

    public void setIgnoredIds(List<String> ignoredIds) {
        this.ignoredIds = ignoredIds;
    }

    public void setBlockedIds(List<String> blockedIds) {
        this.blockedIds = blockedIds;
    }

}

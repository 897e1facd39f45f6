package com.belvilor.android.firebull.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;

import java.io.Serializable;
import java.util.List;

/**
 * Faces of a live room's leading members, carried in IM messages (ImExtUserInfo.headUserFaces) and
 * shown at the top of the room.
 */
public class UserFaceContent implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public List<Anchor> userFaces;
}

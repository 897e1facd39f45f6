/*
 * Creates one DAO per entity for a session and maps each entity class to it; DaoManager.getDao
 * resolves against this mapping. The constructor first stores the master's config map.
 * initBasicDao then takes a config for each DAO class from that map through getDaoConfigCopy,
 * builds the DAO with that config and this session, and registers it under its entity class. Ten
 * DAOs are built, matching the ten classes DaoMaster registers.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.SimpleDao;
import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.framework.store.model.Song;
import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding all registered DAOs.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The map is shared with DaoMaster, not copied. It must be assigned before initBasicDao runs,
     * since every config is read from it.
     */
    public Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        this.daoConfigMap = daoConfigMap;

        initBasicDao(type);
    }

    // create all daos
    private void initBasicDao(IdentityScopeType type) {
        // Adding an entity takes all three steps below plus a registration in DaoMaster. Skipping
        // registerDao leaves getDao unable to find that entity class, and DaoManager then returns
        // null.
        initUserInfoDao(type);
        DaoConfig appInfoDaoConfig = getDaoConfigCopy(type, AppInfoDao.class);
        DaoConfig eventDaoConfig = getDaoConfigCopy(type, EventDao.class);
        DaoConfig ldwDaoConfig = getDaoConfigCopy(type, LdwEventDao.class);
        DaoConfig songDaoConfig = getDaoConfigCopy(type, SongDao.class);
        DaoConfig feedbackDaoConfig = getDaoConfigCopy(type, FeedbackDao.class);
        DaoConfig ladDaoConfig = getDaoConfigCopy(type, LadEventDao.class);
        DaoConfig lbDaoConfig = getDaoConfigCopy(type, LBanEventDao.class);
        DaoConfig pushDaoConfig = getDaoConfigCopy(type, PushSimpleMessageDao.class);
        DaoConfig lpLiveDaoConfig = getDaoConfigCopy(type, LpLiveEventDao.class);

        AppInfoDao appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
        EventDao eventDao = new EventDao(eventDaoConfig, this);
        LdwEventDao ldwEventDao = new LdwEventDao(ldwDaoConfig, this);
        SongDao audioDao = new SongDao(songDaoConfig, this);
        FeedbackDao feedbackDao = new FeedbackDao(feedbackDaoConfig, this);
        LadEventDao ladEventDao = new LadEventDao(ladDaoConfig, this);
        LBanEventDao lbEventDao = new LBanEventDao(lbDaoConfig, this);
        PushSimpleMessageDao pushDao = new PushSimpleMessageDao(pushDaoConfig, this);
        LpLiveEventDao lpLiveEventDao = new LpLiveEventDao(lpLiveDaoConfig, this);

        // registerDao is keyed by entity class. The generic bound checks at compile time that each
        // model class here is the entity type its DAO is declared for.
        registerDao(AppInfo.class, appInfoDao);
        registerDao(Event.class, eventDao);
        registerDao(LdwEvent.class, ldwEventDao);
        registerDao(Song.class, audioDao);
        registerDao(Feedback.class, feedbackDao);
        registerDao(LadEvent.class, ladEventDao);
        registerDao(LBannerEvent.class, lbEventDao);
        registerDao(PushSimpleMessage.class, pushDao);
        registerDao(LPLiveEvent.class, lpLiveEventDao);
    }

    private void initUserInfoDao(IdentityScopeType type) {
        DaoConfig userInfoDaoConfig = getDaoConfigCopy(type, UserInfoDao.class);
        registerDao(UserInfo.class, new UserInfoDao(userInfoDaoConfig, this));
    }

    /**
     * Throws a NullPointerException when daoClass was never registered in DaoMaster, because the
     * map lookup returns null. The identity scope is set on the shared config in the master's map,
     * then a clone is returned, so each DAO gets its own config object. The SimpleDao bound admits
     * only DAO classes that extend SimpleDao.
     */
    public DaoConfig getDaoConfigCopy(IdentityScopeType type, Class<? extends SimpleDao<?, ?>> daoClass) {

        DaoConfig daoConfig = daoConfigMap.get(daoClass);
        daoConfig.initIdentityScope(type);
        return daoConfig.clone();
    }

    /**
     * Delegates unchanged; overriding makes the base method public.
     */
    @Override
    public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }

}

/*
 * A greenDAO session that owns the DAOs for the VetInfoEntity and Friend tables over one
 * SQLiteDatabase. The constructor clones each DAO's config from the shared map, gives the clone an
 * identity scope of the requested type, then builds the DAO and registers it under its entity
 * class. Generic session calls can then route entities to the right DAO. clear() empties both
 * identity caches.
 */
package com.sec.health.health.patient.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vetInfoEntityDaoConfig;
    private final DaoConfig friendDaoConfig;

    private final VetInfoEntityDao vetInfoEntityDao;
    private final FriendDao friendDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope. Other sessions built from the same
        // config map keep separate caches.
        vetInfoEntityDaoConfig = daoConfigMap.get(VetInfoEntityDao.class).clone();
        vetInfoEntityDaoConfig.initIdentityScope(type);
        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        vetInfoEntityDao = new VetInfoEntityDao(vetInfoEntityDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        registerDao(VetInfoEntity.class, vetInfoEntityDao);
        registerDao(Friend.class, friendDao);
    }

    /**
     * Empties the cached entity instances of both DAOs, so later loads read fresh objects from the
     * database.
     */
    public void clear() {
        vetInfoEntityDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
    }

    public VetInfoEntityDao getVetInfoEntityDao() {
        return vetInfoEntityDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }
}

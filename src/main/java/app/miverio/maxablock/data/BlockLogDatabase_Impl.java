/*
 * Concrete database behind BlockLogDatabase: it declares no auto migrations, tracks invalidation
 * for the blocked table, and maps BlockLogDao to its factory as a DAO dependency. The DAO itself
 * is built on first request and reused afterwards.
 */
package app.miverio.maxablock.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;

import unnamed.BlockLogDao;
import unnamed.DatabaseInitializer;
import unnamed.InvalidationTracker;
import unnamed.Lazy;
import unnamed.OpenHelperFactory;
import unnamed.OpenHelperFactoryImpl;
import unnamed.BlockLogDaoFactory;

public final class BlockLogDatabase_Impl extends BlockLogDatabase {
    public final Lazy _blockLogDao$delegate;

    public BlockLogDatabase_Impl() {
        DatabaseInitializer blockLogDao;
        // Creation is deferred inside the Lazy, so nothing DAO-related is built until blockLogDao
        // is first called.
        blockLogDao = new DatabaseInitializer(this, (byte) 5);
        this._blockLogDao$delegate = new Lazy(blockLogDao);
    }

    @Override
    public final List createAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap;
        LinkedHashMap viewTables;
        
        shadowTablesMap = new LinkedHashMap();
        viewTables = new LinkedHashMap();
        // Only the blocked table is tracked, with no shadow tables or views, so changes anywhere
        // else do not trigger invalidation.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "blocked");
    }

    @Override
    public final OpenHelperFactory createOpenHelperFactory() {
        return new OpenHelperFactoryImpl(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        LinkedHashSet result;
        
        result = new LinkedHashSet();
        return result;
    }

    @Override
    public final LinkedHashMap getDaoDependencies() {
        LinkedHashMap map;
        map = new LinkedHashMap();
        map.put(JvmClassMappingKt.getKotlinClass(BlockLogDao.class), BlockLogDaoFactory.INSTANCE);
        return map;
    }

    @Override
    public final BlockLogDao blockLogDao() {
        // Every call returns the same cached instance from the delegate.
        return (BlockLogDao) this._blockLogDao$delegate.getValue();
    }
}

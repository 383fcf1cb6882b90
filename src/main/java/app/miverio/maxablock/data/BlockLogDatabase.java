/*
 * Abstract database type whose one member hands out the BlockLogDao.
 */
package app.miverio.maxablock.data;

import unnamed.BlockLogDao;
import unnamed.RoomDatabase;

public abstract class BlockLogDatabase extends RoomDatabase {
    public abstract BlockLogDao blockLogDao();
}

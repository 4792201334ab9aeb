/*
 * Declares the one-entity Room database at schema version 1 and lazily builds a single shared
 * instance under a class-level lock.
 */
package com.welrolia.mycarbysql.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.welrolia.mycarbysql.model.CarList;

@Database(entities = {CarList.class},version = 1,exportSchema = false)
public abstract class CarListDataBase extends RoomDatabase {

    private static CarListDataBase INSTANCE;

    //同步锁
    static synchronized CarListDataBase getDatabase(Context context){
        if (INSTANCE==null){
            // The application context keeps the singleton from holding an Activity; main-thread
            // queries are allowed, so DAO calls may block the UI thread.
            INSTANCE= Room.databaseBuilder(context.getApplicationContext(),CarListDataBase.class,"carList_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }

    //对应数据库操作的Dao
    public abstract CarListDao getCarListDao();
}

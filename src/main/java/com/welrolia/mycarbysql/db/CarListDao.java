/*
 * Declares the Room data-access contract for the CarList table: varargs insert, delete and update
 * of entities, a statement that empties the table, and a read of every row with the highest id
 * first.
 */
package com.welrolia.mycarbysql.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.welrolia.mycarbysql.model.CarList;

import java.util.List;

@Dao
public interface CarListDao {

    @Insert
    void  insertCarLists(CarList... carLists);

    //删除，可以单个或多个删除。
    @Delete
    void deleteCarLists(CarList... carLists);

    @Update
    void updataCarLists(CarList... carLists);

    //删除所有
    @Query("DELETE FROM CARLIST")
    void deleteAllCarLists();

    //获取所有数据
    @Query("SELECT *FROM CARLIST ORDER BY ID DESC")
    List<CarList> getAllCarLists();

}

package com.welrolia.mycarbysql.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

//车辆备案记录，对应数据库表CarList
@Entity
public class CarList {

    /**
     * The constructor leaves id at 0, and with autoGenerate Room then assigns a new key on each
     * insert. That is why saving the same vehicle twice keeps two rows.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "car_number")
    private String carNumber;

    @ColumnInfo(name = "VIN_number")
    private String VIN;

    @ColumnInfo(name = "urea_box_cubage")
    private String urea;

    @ColumnInfo(name = "max_torque")
    private String max;

    /**
     * id is not a parameter here, so a row read back gets its key through setId.
     */
    public CarList(String carNumber, String VIN, String urea, String max) {
        this.carNumber = carNumber;
        this.VIN = VIN;
        this.urea = urea;
        this.max = max;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getVIN() {
        return VIN;
    }

    public String getUrea() {
        return urea;
    }

    public String getMax() {
        return max;
    }
}

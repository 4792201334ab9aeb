package com.welrolia.mycarbysql.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrolia.mycarbysql.model.CarList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarListDaoTest {

    @Test
    public void recordsAreInsertedUpdatedDeletedAndListedNewestFirst() {
        CarListDao dao = CarListDataBase.getDatabase(RuntimeEnvironment.getApplication()).getCarListDao();
        dao.deleteAllCarLists();
        dao.insertCarLists(new CarList("冀A00001", "VIN1", "30", "1500"),
                new CarList("冀A00002", "VIN2", "35", "1600"), new CarList("冀A00003", "VIN3", "40", "1700"));
        List<CarList> rows = dao.getAllCarLists();
        assertEquals("VIN3 VIN2 VIN1", rows.get(0).getVIN() + " " + rows.get(1).getVIN() + " " + rows.get(2).getVIN());
        assertTrue(rows.get(0).getId() > rows.get(1).getId());

        CarList changed = new CarList("冀A99999", "VIN2", "36", "1650");
        changed.setId(rows.get(1).getId());
        dao.updataCarLists(changed);
        dao.deleteCarLists(rows.get(0));
        rows = dao.getAllCarLists();
        assertEquals(2, rows.size());
        assertEquals("冀A99999", rows.get(0).getCarNumber());
        assertEquals("36", rows.get(0).getUrea());
        assertEquals("1650", rows.get(0).getMax());

        dao.deleteCarLists(rows.get(0), rows.get(1));
        assertTrue(dao.getAllCarLists().isEmpty());
        dao.insertCarLists(new CarList("冀A00004", "VIN4", "30", "1500"));
        dao.deleteAllCarLists();
        assertTrue(dao.getAllCarLists().isEmpty());
    }
}

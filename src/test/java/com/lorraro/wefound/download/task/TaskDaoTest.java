/*
 * Exercises TaskDao against the app's database on a booted Phone. A size update that reports a
 * whole size of 0 must leave the stored sizes alone, and running the helper's upgrade from version
 * 1 to 2 must keep existing task rows.
 */
package com.lorraro.wefound.download.task;

import com.lorraro.wefound.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The download table: an unknown length keeps the stored sizes; an upgrade keeps the rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class TaskDaoTest {
	@Test
	public void unknownLengthKeepsStoredSizes() throws Exception {
		Phone phone = Phone.boot();
		TaskDao dao = new TaskDao(phone.app);
		DownloadTask task = new DownloadTask();
		task.setTaskId("clocks");
		task.setWholeSize(4000);
		task.setDownloadSize(1500);
		dao.insertTask(task);

		// A whole size of 0 marks the length as unknown, so the row keeps 4000 and 1500 instead of
		// taking 0 and 2000.
		dao.updateSize("clocks", 0, 2000);
		DownloadTask row = dao.findTaskById("clocks");
		assertEquals(4000, row.getWholeSize());
		assertEquals(1500, row.getDownloadSize());
		phone.shutdown();
	}

	/** A raised schema version runs onUpgrade on the database the app already has. */
	@Test
	public void upgradeKeepsTheRows() throws Exception {
		Phone phone = Phone.boot();
		TaskDao dao = new TaskDao(phone.app);
		DownloadTask task = new DownloadTask();
		task.setTaskId("clocks");
		dao.insertTask(task);

		// A second helper opened on the same database file runs the upgrade. It is closed before
		// the dao reads the row back.
		DatabaseHelper helper = new DatabaseHelper(phone.app);
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertEquals("clocks", dao.findTaskById("clocks").getTaskId());
		phone.shutdown();
	}
}

package com.lorraro.wefound.download.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The download table: a task's status (state) and type (downloadtype) each in its own column; sizes kept on pause. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class TaskDaoTest {
	@Test
	public void rowsKeepStatusTypeAndSizes() throws Exception {
		Phone phone = Phone.boot();
		TaskDao dao = new TaskDao(phone.app);
		DownloadTask task = new DownloadTask(); // a new task waits (status 1)
		task.setTaskId("clocks");
		task.setSource("http://127.0.0.1/book/clocks.txt");
		task.setDest("/sd/clocks.tmp");
		task.setDownloadType(2);
		dao.insertTask(task);
		assertRow(dao.findTaskById("clocks"), 1, 2, 0, 0);

		dao.updateState("clocks", 5);
		dao.updateSize("clocks", 0, 1500); // an unknown length keeps what is stored
		assertRow(dao.findTaskById("clocks"), 5, 2, 0, 0);
		dao.updateSize("clocks", 4000, 1500);
		assertRow(dao.findTaskById("clocks"), 5, 2, 4000, 1500);
		assertEquals(1, dao.getAllTasks().size());
		assertRow((DownloadTask) dao.getAllTasks().get(0), 5, 2, 4000, 1500);
		assertEquals("/sd/clocks.tmp", dao.findTaskById("clocks").getDest());

		dao.deleteTask("clocks");
		assertNull(dao.findTaskById("clocks"));
		assertTrue(dao.getAllTasks().isEmpty());
		phone.shutdown();
	}

	private static void assertRow(DownloadTask row, int state, int type, int whole, int done) {
		assertEquals("state", state, row.getState());
		assertEquals("type", type, row.getDownloadType());
		assertEquals("whole", whole, row.getWholeSize());
		assertEquals("done", done, row.getDownloadSize());
	}
}

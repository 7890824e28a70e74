package com.lorraro.wefound.download.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The download table: an unknown length keeps the stored sizes. */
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

		dao.updateSize("clocks", 0, 2000);
		DownloadTask row = dao.findTaskById("clocks");
		assertEquals(4000, row.getWholeSize());
		assertEquals(1500, row.getDownloadSize());
		phone.shutdown();
	}
}

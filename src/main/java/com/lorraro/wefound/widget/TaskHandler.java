package com.lorraro.wefound.widget;

import android.content.Context;

/**
 * 任务处理器接口
 * 用于异步处理多线程工作，
 * 具体处理、更新交由实现这个接口的任务处理器实现
 */
public interface TaskHandler {
	
	/**
	 * 子线程执行的操作
	 * @param objects 参数
	 * @return 执行结果
	 */
	public Object doInBackground(Object ... objects);
	
	/**
	 * 取消操作
	 */
	public void cancel();
	
	/**
	 * 把句柄从主线程中脱离出来
	 */
	public void detach();
	
	/**
	 * 绑定到主线程
	 * @param context
	 */
	public void attach(Context context);
	
	/**
	 * 后续处理，在这复制更新显示等操作
	 * @param success 工作是否执行正常
	 * @param result 从子线程返回主线程的数据
	 */
	public void handleResult(boolean success,Object result);
}

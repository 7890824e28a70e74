package com.lorraro.wefound.reading.xeb;

import com.lorraro.wefound.WeFoundEnvironment;

public class CachePaths {

	/**
	 * 根据书籍路径生成存储根目录下同名的 .xbi 文件路径
	 * @return	返回null表示出错
	 */
	public static String getXbiPath(String pathname) {
		if (pathname == null) {return null;}
		
		String path = null;
		// Both a '/' and a '.' after it are required, or null is returned. For example, /sd/a.xeb
		// gives storageRoot + "a.xbi".
		int index = pathname.lastIndexOf('/');
		int index_end = pathname.lastIndexOf('.');
            	
		if(index == -1 || index_end < index) {return null;}
		
		path = WeFoundEnvironment.storageRoot + pathname.substring(index + 1, index_end);
		path += ".xbi";
		
		return path;
	}
	
	/**
	 * 根据书籍路径生成存储根目录下同名的 .nif 文件路径
	 * @return	返回null表示出错
	 */
	public static String getNifPath(String pathname) {
		if (pathname == null) {return null;}
		
		String path = null;
		int index = pathname.lastIndexOf('/');
		int index_end = pathname.lastIndexOf('.');
            	
		if(index == -1 || index_end < index) {return null;}
		
		path = WeFoundEnvironment.storageRoot + pathname.substring(index + 1, index_end);
		path += ".nif";
		
		return path;
	}
	
}

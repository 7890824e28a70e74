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
		int nameStartIndex = pathname.lastIndexOf('/');
		int extensionIndex = pathname.lastIndexOf('.');
            	
		if(nameStartIndex == -1 || extensionIndex < nameStartIndex) {return null;}
		
		path = WeFoundEnvironment.storageRoot + pathname.substring(nameStartIndex + 1, extensionIndex);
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
		int nameStartIndex = pathname.lastIndexOf('/');
		int extensionIndex = pathname.lastIndexOf('.');
            	
		if(nameStartIndex == -1 || extensionIndex < nameStartIndex) {return null;}
		
		path = WeFoundEnvironment.storageRoot + pathname.substring(nameStartIndex + 1, extensionIndex);
		path += ".nif";
		
		return path;
	}
	
}

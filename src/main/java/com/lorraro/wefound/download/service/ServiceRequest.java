/*
 * Pairs a name and a path with the DownloadService it was created for; all three are set in the
 * constructor.
 */
package com.lorraro.wefound.download.service;

class ServiceRequest {
	/**
	 * 当前的服务
	 */
	final DownloadService service;
	
	public String name;
	
	public String path;
	
	/**
	 * Class ServiceRequest的构造器
	 */
	ServiceRequest(DownloadService service, String name, String path) {
		this.service = service;
		this.name = name;
		this.path = path;
	}
}

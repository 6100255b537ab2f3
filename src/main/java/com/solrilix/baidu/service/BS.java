/*
 * Holds three integer fields, each -1 until assigned.
 */
package com.solrilix.baidu.service;

public class BS {
	public int LAC=-1;//地区标识符
	public int CI=-1;//基站标识
	public int RSSI=-1;
	
}

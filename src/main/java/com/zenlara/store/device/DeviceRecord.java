package com.zenlara.store.device;

/*
* 设备信息
* */


public class DeviceRecord {

    /**
     * Both fields stay null when DeviceDao finds no row with mID 1.
     */
    public String deviceValue;  //设备标识
    public String deviceSkey; //设备密钥

}

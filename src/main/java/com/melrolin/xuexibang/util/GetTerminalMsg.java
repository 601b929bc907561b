/*
 * Gathers device and app details from Android system services, Build fields and /proc files, and
 * packs them into an Http_ErrorMsg. The constructor fetches the telephony and Wi-Fi managers once,
 * and the helpers reuse them. The storage and memory readers share fileSize to turn byte counts
 * into a two-decimal KB, MB or GB string. getTerminalMsg fills the record with model, OS release,
 * RAM figures and app version code, and leaves the user and error fields empty.
 */
package com.melrolin.xuexibang.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garbenor.fangli.modle.Http_ErrorMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class GetTerminalMsg {
	private BufferedReader br;
	private WifiManager wifiMgr;
	private TelephonyManager telMgr;
	private Context context;
	private BufferedReader localBufferedReader;
	private static final String TAG = "GetTerminalMsg";
	public GetTerminalMsg(Context c){
		this.context = c;
		telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	
	/**
	 * 获取终端信息
	 * @return
	 */
	public Http_ErrorMsg getTerminalMsg(){
		Http_ErrorMsg info = new Http_ErrorMsg();
		
		info.MobileType="0";
		info.MobileModel=terminalType();
		info.MobileVersion=terminalOS();
		info.MobileAllRam=terminalRAM();
		info.MobileCurrentRam=getAvailMemory();
		info.UserID="";
		// Index 0 of getVersionMsg is the numeric version code as a string, not the version name.
		info.UserAppVersion=getVersionMsg()[0];
		info.UserName="";
		info.errorMsg="";
		return info;
	}
	
	private String terminalIP() {
		String ip = null;
		WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
		if(info != null){
			// getIpAddress packs the address with the first octet in the lowest byte, so the
			// shifts read bytes from low to high: 0x0100A8C0 gives 192.168.0.1.
			int ipaddress = info.getIpAddress();
			ip =   (ipaddress  & 0xFF )+ "." +
		           ((ipaddress >> 8 ) & 0xFF) + "." +
		           ((ipaddress >> 16 ) & 0xFF) + "." +
		           ( ipaddress >> 24 & 0xFF) ;
			
		}
		return ip;
	}

	private String terminalMac() {
		WifiInfo info = wifiMgr.getConnectionInfo();
		return info.getMacAddress();
	}

	private String terminalNetType() {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		String netType = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 先查WIFI，未连接时再查移动网络
		NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == wifi) {
			netType = "WIFI";
		} else {
			NetworkInfo.State gprs = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (NetworkInfo.State.CONNECTED == gprs) {
				netType = "GPRS";
			}
		}
		// Null when neither Wi-Fi nor mobile data reports CONNECTED.
		return netType;
	}

	private String terminalOperators() {
		String p = telMgr.getSimOperator()+telMgr.getSimOperatorName();
		Log.i(TAG, p);
		return p;
	}

	private String terminalSIMNum() {
		return telMgr.getSimSerialNumber();
	}

	private String terminalPhoneNum() {
		return telMgr.getLine1Number();
	}

	private String terminalScreen() {
		return "";
	}

	private String terminalROM() {
		// data 目录所在分区的可用空间
		File sdcardDir = Environment.getDataDirectory();
		String path = sdcardDir.getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		// Both counts are held as long, so the product of blocks and block size does not overflow
		// for large partitions.
		long availableBlocks = statFs.getAvailableBlocks();
		String result = fileSize(availableBlocks * blockSize);// → KB,MB,GB形式
		return result;
	}

	/**
	 * 
	 * @param size
	 *            传入字节
	 * @return
	 */
	private String fileSize(long size) {
		String strSize = "";
		double amount = 0.00;
		// Each step divides by 1024 only while the amount is still at least 1024, so 3221225472
		// bytes becomes 3145728 KB, then 3072 MB, then 3 GB, formatted as "3.00GB".
		if (size >= 1024) {
			strSize = "KB";
			amount = size / (double) 1024;
			if (amount >= 1024) {
				strSize = "MB";
				amount /= 1024;
				if (amount >= 1024) {
					strSize = "GB";
					amount /= 1024;
				}
			}
		}

		DecimalFormat formatter = new DecimalFormat("#.00");
		String temp = formatter.format(amount);// 返回结果
		return temp + strSize;
	}

	private String terminalRAM() {
		String path = "/proc/meminfo";
		String firstLine = "";
        try {
            FileReader localFileReader = new FileReader(path);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            try {
                // Only the first line is kept, which on Linux is the MemTotal entry as raw text;
                // on an IO error the empty string is returned.
                firstLine = localBufferedReader.readLine();
            } finally {
                localBufferedReader.close();
            }
        } catch (IOException e) {
        }
        return firstLine;
	}

	public String getAvailMemory() {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so it goes through fileSize for a unit-suffixed string.
		return fileSize(mi.availMem);
	}

	private String terminalCPU() {
		String result = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			// The split limit of 2 keeps everything after the first colon and its whitespace, so
			// "Processor : ARMv7" yields "ARMv7"; a read error leaves the result null.
			result = br.readLine().split(":\\s+", 2)[1];

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取系统版本
	 * 
	 * @return
	 */
	private String terminalOS() {
		return Build.VERSION.RELEASE;
	}

	private String terminalIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取设备型号
	 * 
	 * @return
	 */
	private String terminalType() {
		return Build.MODEL;
	}
	/**
	 * 获得当前程序的版本
	 * @return
	 */
	private  String[] getVersionMsg(){
		PackageManager manager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = manager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The array holds the version code first and the version name second.
		String versionCode = packInfo.versionCode+"";
		String versionName=packInfo.versionName;
		String[] version={versionCode,versionName};
		return version;
	}
}

package com.garnenor.homeloader.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * An utility to easily connect to an access point with a given essid and password
 */
public class WifiConnector {
	/**
	 * Kept from the last connect call so applyConfiguration can retry with the same access point
	 * and context.
	 */
	private static ScanResult scanResult;
	private static Context context;
	
	

	/**
	 * Security types looked for in the capabilities of a scan result
	 */
	private static final String[] SECURITY_TYPES = { "WEP", "PSK", "EAP" };

	/**
	 * Builds the WifiConfiguration descriptor for this access point 
	 * @param scanResult the scan result of the access point
	 * @return the new configuration
	 */
	private static WifiConfiguration buildConfiguration(ScanResult scanResult,WifiManager wifiManager, String passkey) {
		String encryptionType = getSecurityType(scanResult);
		return createConfiguration(scanResult.SSID, encryptionType, passkey);
	}
	
	/**
	 * Builds the WifiConfiguration descriptor for the given SSID and encryption type
	 * @param SSID the name of the access point
	 * @return the new configuration
	 */
	private static WifiConfiguration createConfiguration(String SSID,String encryptionType, String passkey) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		System.out.println("---"+SSID+"----------"+encryptionType+"-------------");
		// WifiConfiguration expects the SSID in double quotes, so Home is stored as "Home".
		wifiConfig.SSID = "\"" + SSID + "\"";
		
		
		// OPEN comes from getSecurityType, and None is also accepted. Any type other than these
		// and WEP is set up as WPA/WPA2 personal.
		if (encryptionType.equalsIgnoreCase("OPEN") || encryptionType.equalsIgnoreCase("None")) {
			System.out.println("-------OPEN------->");
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (encryptionType.equalsIgnoreCase("WEP")) {
			System.out.println("-------WEP------->");
			if (passkey!=null)
				wifiConfig.wepKeys[0] = "\"" + passkey + "\"";
			wifiConfig.wepTxKeyIndex = 0;
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// The quoted key in slot 0 is read as an ASCII key and is the one used for
			// transmitting.
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		} else {
			System.out.println("-------OTHERS------->");
			if (passkey!=null)
				wifiConfig.preSharedKey = "\"" + passkey + "\"";
			wifiConfig.hiddenSSID = true;
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		}
		
		return wifiConfig;
	}

	/**
	 * Retrieves the encryption type of the access point
	 * @param scanResult 
	 * @return the encryption type as a string, OPEN if no authentication is required
	 */
	public static String getSecurityType(ScanResult scanResult) {

		String capabilities = scanResult.capabilities;
		// Checked from the end of SECURITY_TYPES, so EAP wins over PSK, and PSK over WEP, when the
		// capabilities list several.
		for (int i = SECURITY_TYPES.length - 1; i >= 0; i--) {
			if (capabilities.contains(SECURITY_TYPES[i])) {
				return SECURITY_TYPES[i];
			}
		}

		return "OPEN";
	}

	/**
	 * Connect to the access point corresponding to the specified scanResult with the specified password
	 * @param scanResult the scanResult of the access point
	 * @param passkey the password to connect to the access point
	 * @param context the context used to reach the Wi-Fi service
	 * @return whether the network could be enabled
	 * @throws IllegalAccessException if the network could not be added or updated
	 */
	public static boolean connect(ScanResult scanResult, String passkey,Context context) throws IllegalAccessException {
		WifiConnector.scanResult=scanResult;
		WifiConnector.context=context;

		boolean isNotConfigured = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int id = -1;
		WifiConfiguration wifiConfiguration=new WifiConfiguration();
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list != null) {
			for (final WifiConfiguration config : list) {
				System.out.println("----- --------->"+config.SSID);
				// Saved SSIDs are wrapped in quotes. The first and last characters are stripped
				// before comparing, ignoring case.
				final String ssid = config.SSID.substring(1, config.SSID.length() - 1);
				if (scanResult != null && scanResult.SSID != null && (ssid != null && ssid.equalsIgnoreCase(scanResult.SSID))) {
					id = config.networkId;
					wifiConfiguration=config;
					break;
				}
			}
		}
		
		
		// With no saved match, a fresh configuration is built and added. Otherwise the saved entry
		// keeps its network id and only its key is replaced.
		if (id == -1) {
			isNotConfigured = true;
			wifiConfiguration = buildConfiguration(scanResult,wifiManager, passkey);			
		} 
		else
		{
			final String encryptionType = getSecurityType(scanResult);
			if(encryptionType.equalsIgnoreCase("WEP"))
			{
				wifiConfiguration.wepKeys[0]= "\"" + passkey + "\"";
			}
			else if(!encryptionType.equalsIgnoreCase("OPEN")){
				wifiConfiguration.preSharedKey = "\"" + passkey + "\"";
			}	
		}
		return applyConfiguration(wifiConfiguration, wifiManager,passkey, isNotConfigured);
	}

	/**
	 * Applies the wifiConfiguration setting to connect to a new network
	 * @param wifiConfiguration the configuration for the wireless card
	 * @param wifiManager the object providing several access points to connect this card
	 * @throws IllegalAccessException 
	 */
	private static boolean applyConfiguration(WifiConfiguration wifiConfiguration, WifiManager wifiManager,String password, boolean isNotConfigured) throws IllegalAccessException {
		
		// Only a WPA personal network takes a pre-shared key; open and WEP ones keep theirs unset.
		if (password != null && wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
			wifiConfiguration.preSharedKey = "\"" + password + "\"";
		System.out.println("------isNotConfigured-------"+wifiConfiguration.describeContents()+"---->"+isNotConfigured);
		
		int netId=-1;
		if(isNotConfigured)
			
			 netId = wifiManager.addNetwork(wifiConfiguration);
		else
		{
			System.out.println("--------Update Network------------->"+wifiConfiguration.networkId);
		   netId=wifiManager.updateNetwork(wifiConfiguration);
		   System.out.println("-------Update Success--------------->"+netId);
		}
		// addNetwork and updateNetwork return -1 on failure. This surfaces as the exception that
		// WifiEnableTask turns into false.
		if (netId == -1) {
			throw new IllegalAccessException("Network Id or other arguments are invalid");
		}
		
		// Disconnecting first, then enabling with true, disables the other networks so the device
		// associates with this one.
		wifiManager.disconnect();
		
		boolean returnValue = wifiManager.enableNetwork(netId, true);		
		// A newly added network that fails to enable is retried through connect. If the added
		// entry is then found by SSID, that pass updates it and does not retry again.
		if(isNotConfigured && !returnValue){
			System.out.println("-----------------TRYING----------------");
			returnValue=connect(scanResult, password, context);
		}
		
		System.out.println("-------Network Name--------"+netId+"------>"+wifiConfiguration.SSID+"------->"+returnValue);
		
		return returnValue;
	}

	
	//=================Saving network settings
	// Returns whether a network with this SSID was already configured
	public static boolean saveNetwork(final String SSID,String encryptionType,final String password,Context context){
	
		// A saved entry with the same SSID, ignoring case, is removed and replaced by a fresh
		// configuration from createConfiguration.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);			
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		int id = -1;
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list != null) {
			for (final WifiConfiguration config : list) {
				System.out.println("-------------->"+config.SSID);
				final String ssid = config.SSID.substring(1, config.SSID.length() - 1);
				if (ssid != null && ssid.equalsIgnoreCase(SSID)) {
					id = config.networkId;
					break;
				}
			}
		}
		if(id!=-1)
			wifiManager.removeNetwork(id);
		
		wifiManager.addNetwork(createConfiguration(SSID,encryptionType,password));
		return id == -1? false:true;
	}
	
}

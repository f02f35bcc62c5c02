package com.ixlazo;

import com.ixlazo.billing.DevicePurchasesHandler;

public class UrlHandler {
    /**
     * Each handler is created once in the constructor and reused for every URL.
     */
    DeviceUiHandler uiHandler;
    DeviceGeoHandler geoHandler;
    DeviceLoadHandler loadHandler;
    DeviceSystemHandler systemHandler;
    DevicePurchasesHandler purchaseHandler;
    DeviceStorageHandler storageHandler;
    
    public UrlHandler() {
    	uiHandler = new DeviceUiHandler();
    	geoHandler = new DeviceGeoHandler();
    	loadHandler = new DeviceLoadHandler();
    	systemHandler = new DeviceSystemHandler();
    	purchaseHandler = new DevicePurchasesHandler();
    	storageHandler = new DeviceStorageHandler();
    }
    
	public boolean handleUrl(String url) {
		boolean result = true;
        
		DeviceUrl deviceUrl = new DeviceUrl(url);

        if (DeviceUiHandler.canHandle(url)) {
        	uiHandler.handle(url);
        } else if ( url.startsWith("device://geo/") ) {
        	geoHandler.handle(url);
	    } else if ( DeviceLoadHandler.canHandle(url) ) {
	    	loadHandler.handle(deviceUrl);
	    } else if ( DeviceStorageHandler.canHandle(url) ) {
	    	storageHandler.handle(deviceUrl);
	    } else if ( url.startsWith("device://system/") ) {
        	systemHandler.handle(deviceUrl);
	    } else if ( url.startsWith("device://purchase/") ) {
        	purchaseHandler.handle(deviceUrl);
	    } else { 
	    	result = false;
	    }
        
        return result;
	}

}

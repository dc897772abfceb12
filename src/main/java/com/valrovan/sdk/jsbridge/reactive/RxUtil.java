package com.valrovan.sdk.jsbridge.reactive;

import android.util.Log;
import android.util.Pair;

import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.jsbridge.view.OverSeaWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility classes to pass parameters and device manipulation properly
 */

public class RxUtil {
	
	private static final String TAG = "RxUtil";
	
    private List<Object> listenerList;
    
    private static RxUtil sRxUtil;
    
    // Only one webview and one chooseFileManager are held at a time
    private OverSeaWebView mWebView;
    private ChooseFileManager mChooseFileManager;
    
    private RxUtil() {
        listenerList = new ArrayList<Object>();
    }

    public static synchronized RxUtil get() {
        if(sRxUtil == null) {
        	sRxUtil = new RxUtil();
        }
        return sRxUtil;
    }
    
    /**
     * Set helpers that require activity's onActivityResult
     * @param manager Helpers required to select pictures from album/local photos
     */
    public void setChooseManager(ChooseFileManager manager) {
    	mChooseFileManager = manager;
    }
    
    public ChooseFileManager getChooseManager() {
    	return mChooseFileManager;
    }

    public void register(OverSeaWebView webview, Object listener) {
    	Log.d(TAG, "register " + (webview == null) + " object:" + listener);
    	
        if(webview != null) {
        	if (webview != mWebView ) {
        		this.mWebView = webview;
        		listenerList.clear(); // Each change in webview cleans the interface
        		listenerList.add(listener);
        	} else {
        		listenerList.add(listener);
        	}
        	
        }
        
      
    }
    
    public void unregisterAll() {
    	listenerList.clear();
    }

    public void unregister(Object listener) {
        listenerList.remove(listener);
    }
    
    public void post(CallNativeRequest request) {
    	
    	
    	for(Object obj : listenerList) {
    		
    		
    		// Find out from the new incoming reflection data if there is a corresponding method
    		Method method = getMatchValroVanJsInterfaces(obj , request);
    		
    		// This listener has no matching method
    		if(method == null) {
    			continue;
    		}
    		
    		try {
    			
    			
    			// Call Native Method
    			String[] params = request.getParams();
    			Pair<Integer, Object> callback = getCallbackParam(obj , method);
    			if(callback != null && callback.second != null) {
    				// Bind the javascript callback function name and the webview to the callback handler
    				((CallJsHandler)callback.second).setCallbackFuncName(request.getCallbackFunc());
    				((CallJsHandler)callback.second).setupWebview(mWebView);
    			}
    			
    			Object[] newParams = makeupParams(callback, params);
    			
    			if(newParams != null && newParams.length != 0) {
    				method.invoke(obj, newParams);
    			} else {
    				method.invoke(obj, null);
    			}
    			
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
    	
    	
    	
    }
    
    /**
     * Find out if the new incoming reflection data is a method that matches
     */
    private Method getMatchValroVanJsInterfaces(Object obj, CallNativeRequest request) {
    	Method[] methods = obj.getClass().getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(ValroVanJavascriptInterface.class)) {
                	
                	if(isMethodMatch(method, request)) {
                		return method;
                	}
                	
                }
            }
        }
    	
		return null;
    }
    
    /**
     * Judging is to call the method, not to mention the parameters
     */
    private boolean isMethodMatch(Method method, CallNativeRequest request) {
    	
    	if(method == null || request == null) return false;
    	
    	String funName = request.getFuncName();
        String[] params = request.getParams();
        String callbackFuncName = request.getCallbackFunc();
    	if(method != null && funName != null && !"".equals(funName.trim()) && method.getName() != null) {
    		if(method.getName().equals(funName)) return true;
    	}
    	return false;
    }
    
    /**
     * Get reflected parameter information
     * @return Integer position information corresponding to parameters and parameter positions
     */
    private Pair<Integer, Object> getCallbackParam(Object obj, Method method) {
    	
    	// Get the inner class of java that corresponds to the callback JavascriptCallback
        Class<?>[] clz = obj.getClass().getDeclaredClasses();
        // Get method parameters
        Class<?>[] clazz = method.getParameterTypes();
        
        if(clz == null) return null;
        if(clazz == null) return null;
        
        for(Class<?> c : clz) {
        	if (c.isAnnotationPresent(ValroVanJavascriptCallback.class)){
        		// Determine the location of java inner classes in corresponding annotations in the parameter list of methods
        		for(int i = 0; i < clazz.length; i++) {
        			if(clazz[i].isAssignableFrom(c)) {
        				try {
        					return new Pair<>(i, c.newInstance());
        				} catch (InstantiationException e) {
        					e.printStackTrace();
        				} catch (IllegalAccessException e) {
        					e.printStackTrace();
        				}
        				return null;
        			}
        		}
        	} 
        }
        
        
		return null;
    }
    
    /**
     * Need to handle the corresponding parameters in both Callback and java
     * @param callback Carry location information
     * @param params 接收Javascript Incoming string arguments
     * @return corresponds to the reflected parameters
     */
    public Object[] makeupParams(Pair<Integer, Object> callback, Object[] params) {
    	if(callback != null) {
    		
    		if(params == null || params.length == 0) {
    			params = new Object[] {
					callback.second	
				};
    		} else {
    			
    			List<Object> list = new ArrayList<Object>();
    			for(int i = 0; i < params.length; i++) {
    				
    				// Parsing as a long type
    				Log.i("h5frame", String.valueOf(params[i]));
    				
   				 	Object obj = params[i] == null ? "" : params[i];
        			if (Long.class.equals(obj.getClass())) {
        				obj = Long.parseLong((String)params[i]);
        			}
        			
        			
    				list.add(obj);
    			}
    			
    			list.add(callback.first, callback.second);
    			
    			return list.toArray();
    		}
    		
    	}
    	
    	
    	
    	return params;
    }
    
    private boolean isEmpty(String str) {
    	return str == null || str.trim().equals("");
    }

	public OverSeaWebView getWebView() {
		return mWebView;
	}
    
}

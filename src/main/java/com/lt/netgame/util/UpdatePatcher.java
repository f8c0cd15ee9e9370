/*
 * Rebuilds a new APK from the old APK and a patch through native packApk, and succeeds only if the
 * SHA-1 of the result equals newSha1.
 */
package com.lt.netgame.util;

public class UpdatePatcher {

    public static native int packApk(String oldApk, String newApk, String patch);
    
	public static boolean patcherFile(String oldApk, String newApk, String patch, String newSha1) {
		boolean isSuc = true;
		try {
    		int result = packApk(oldApk, newApk, patch);
    		// Only -1 counts as failure.
    		isSuc = result != -1 ? true : false;
    		if(isSuc) {
    		    isSuc = FileUtil.SHA1(newApk).equals(newSha1);
    		}
    		System.gc();
		} catch(Exception e){
			isSuc = false;
		}
		return isSuc;
	}
	
}

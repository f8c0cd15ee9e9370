package com.norvofen.union;

/**
 * SDK结果回调，参数为 {"code":..,"info":"..","data":{..}} 格式的JSON
 */
public interface NorvofenListener {

	void onCallBack(String json);
}

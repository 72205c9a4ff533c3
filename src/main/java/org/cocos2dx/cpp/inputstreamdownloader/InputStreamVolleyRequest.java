/*
 * Makes a Volley request whose result is the raw response body: parseNetworkResponse wraps
 * response.data with a cache entry taken from the headers, and Volley then passes those bytes to
 * deliverResponse, which hands them to the listener. The params map given to the constructor is
 * returned by getParams, from which Volley builds the body of POST or PUT requests.
 */
package org.cocos2dx.cpp.inputstreamdownloader;

import com.mopub.volley.NetworkResponse;
import com.mopub.volley.Request;
import com.mopub.volley.Response;
import com.mopub.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers the raw response body, for downloads of any kind of file.
 */
public class InputStreamVolleyRequest extends Request<byte[]>
{
	private final Response.Listener<byte[]> mListener;
	private final Map<String, String> mParams;

	public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params)
	{
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams()
	{
		return mParams;
	}

	@Override
	protected void deliverResponse(byte[] response)
	{
		mListener.onResponse(response);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
	{
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}
}

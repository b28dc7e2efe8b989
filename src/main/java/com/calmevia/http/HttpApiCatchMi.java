/*
 * Sends HTTP requests through one Apache DefaultHttpClient and reads the replies. A body is
 * inflated when its first two bytes are the gzip magic number. Callers build requests with the
 * create methods and run them through doHttpRequest, doHttpReaderRequest, doHttpPost or
 * doHttpReaderPost, which all go through executeHttpRequest(HttpRequestBase) and then branch on
 * the status code: 200, 201 and 203 yield the body, and most other codes throw ClasssException.
 * The static cookieStore is captured after successful doHttpRequest and doHttpReaderRequest calls
 * and is given to the client of each instance built later. Raw byte uploads use HttpURLConnection
 * instead of the shared client.
 */
package com.calmevia.http;

import android.util.Log;

import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Parser;

public class HttpApiCatchMi implements HttpApi {

    protected static final Logger LOG = Logger.getLogger(HttpApiCatchMi.class.getCanonicalName());

    /**
     * Every Apache request in this class runs through this client. Its connection manager is
     * cleared of expired connections before each execute.
     */
    private final DefaultHttpClient mHttpClient;
    /**
     * Sent as User-Agent by the GET, DELETE, PUT, JSON-object POST and HttpURLConnection builders.
     * It is never null, because the constructor falls back to DEFAULT_CLIENT_VERSION.
     */
    public final String mClientVersion;

    private static final String CLIENT_VERSION_HEADER = "User-Agent";
    protected static final boolean DEBUG = false;
    /**
     * Seconds. Multiplied by 1000 it gives 40000 ms, used for connect timeouts and the socket read
     * timeout.
     */
    private final static int TIMEOUT = 40;

    private static final String DEFAULT_CLIENT_VERSION = "example.client";
    /** COOKIE STORE **/
    private static CookieStore cookieStore;

    /**
     * Because cookieStore is static, a new instance takes over the cookies captured by any earlier
     * instance after a successful request, so session cookies carry over. Until the first success
     * the field is null and the client keeps its own store.
     */
    public HttpApiCatchMi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        if (clientVersion != null) {
            mClientVersion = clientVersion;
        }else {
            mClientVersion = DEFAULT_CLIENT_VERSION;
        }
        if(cookieStore != null){
        	mHttpClient.setCookieStore(cookieStore);
        }
    }

    /**
     * For 200, 201 and 203 it returns the body as text after gzip detection and saves the cookie
     * store. A 401 body is also returned as UTF-8 text instead of being thrown. A 400 throws with
     * the status line as message and the body as extra, and 404, 500 and all other codes drain the
     * entity and throw.
     */
    public String executeHttpRequest(HttpRequestBase httpRequest, Parser handler)
            throws IOException, ParseException, ClasssException {
        HttpResponse httpResponse = executeHttpRequest(httpRequest);
        String str = "";
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            	str = getJsonStringFromGZIP(httpResponse);
            	// This runs only after the body has been read, so a failed read leaves the
            	// previously stored cookies in place.
            	cookieStore = mHttpClient.getCookieStore();
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // The body read here becomes getExtra() of the exception, decoded with the
                // entity's declared charset.
                throw new ClasssException(httpResponse.getStatusLine().toString(),EntityUtils.toString(httpResponse
                        .getEntity()));
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            	str = EntityUtils.toString(httpResponse
                        .getEntity(), HTTP.UTF_8);
                httpResponse.getEntity().consumeContent();
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                httpResponse.getEntity().consumeContent();
                throw new ClasssException(httpResponse.getStatusLine().toString());
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                httpResponse.getEntity().consumeContent();
                throw new ClasssException("Foursquare is down. Try again later.");
            default:
                // Draining the entity lets the pooled connection be reused before the exception
                // leaves.
                httpResponse.getEntity().consumeContent();
                throw new ClasssException("Error connecting to Foursquare: " + statusCode
                        + ". Try again later.");

        }

        return str;
    }
    
    /**
     * The stream version of the method above. For 200, 201 and 203 it saves cookies and returns
     * the body stream still open, and the caller must close it to free the connection. A 401 reads
     * and drains the body, then continues into the 404 branch and throws with the status line.
     */
    public InputStream executeHttpReaderRequest(HttpRequestBase httpRequest, Parser handler)
    		throws IOException, ParseException, ClasssException {
    	HttpResponse httpResponse = executeHttpRequest(httpRequest);
    	
    	int statusCode = httpResponse.getStatusLine().getStatusCode();
    	switch (statusCode) {
    	case HttpURLConnection.HTTP_OK:
    	case HttpURLConnection.HTTP_CREATED:
    	case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
    		// Here cookies are saved before the body is opened, so they are kept even if opening
    		// the stream then fails.
    		cookieStore = mHttpClient.getCookieStore();
    		return getJsonReaderFromGZIP(httpResponse);
    	case HttpURLConnection.HTTP_BAD_REQUEST:
    		throw new ClasssException(httpResponse.getStatusLine().toString(),EntityUtils.toString(httpResponse
    				.getEntity()));
    	case HttpURLConnection.HTTP_UNAUTHORIZED:
    		EntityUtils.toString(httpResponse
    				.getEntity(), HTTP.UTF_8);
    		httpResponse.getEntity().consumeContent();
    	case HttpURLConnection.HTTP_NOT_FOUND:
    		httpResponse.getEntity().consumeContent();
    		throw new ClasssException(httpResponse.getStatusLine().toString());
    	case HttpURLConnection.HTTP_INTERNAL_ERROR:
    		httpResponse.getEntity().consumeContent();
    		throw new ClasssException("Foursquare is down. Try again later.");
    	default:
    		httpResponse.getEntity().consumeContent();
    		throw new ClasssException("Error connecting to Foursquare: " + statusCode
                        + ". Try again later.");
        
    	}
    }
    
    @Override
	public String doHttpDelete(String url,
			NameValuePair... nameValuePairs) throws ClasssException,
			ClassParseException, IOException {
    	// Sends no request and returns null for every input.
    	return null;
	}

	/**
	 * The body comes from getJsonStringFromGZIP, which throws when the body cannot be read.
	 */
	@Override
    public String doHttpPost(String url,NameValuePair... nameValuePairs) throws IOException,
            ClasssException {
    	// With a null token the URL gets no query string. The body is a JSON object of the pairs
    	// that have non-null values, and this overload adds no User-Agent header.
    	HttpPost httpPost = createHttpPost(url, null, nameValuePairs);
        HttpResponse httpResponse = executeHttpRequest(httpPost);
        // Only 200, 201 and 203 return. A 401 drains the entity and falls into the shared branch,
        // which throws ClasssException with the status line for every other code. Cookies are not
        // saved on this path.
        switch (httpResponse.getStatusLine().getStatusCode()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                try {
                    return getJsonStringFromGZIP(httpResponse);
                } catch (ParseException e) {
                    // Apache's ParseException is unchecked, so it is wrapped in the checked
                    // ClassParseException that callers handle.
                    throw new ClassParseException(e.getMessage());
                }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                httpResponse.getEntity().consumeContent();
            default:
            case HttpURLConnection.HTTP_NOT_FOUND:
                httpResponse.getEntity().consumeContent();
                throw new ClasssException(httpResponse.getStatusLine().toString());
        }
    }
    
    /**
     * Same flow as doHttpPost, but it returns the open, possibly inflating body stream, which the
     * caller closes to free the connection.
     */
    public InputStream doHttpReaderPost(String url,NameValuePair... nameValuePairs) throws IOException,
    ClasssException {
    	HttpPost httpPost = createHttpPost(url, null, nameValuePairs);
    	HttpResponse httpResponse = executeHttpRequest(httpPost);
    	switch (httpResponse.getStatusLine().getStatusCode()) {
    	case HttpURLConnection.HTTP_OK:
    	case HttpURLConnection.HTTP_CREATED:
    	case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
    		try {
    			return getJsonReaderFromGZIP(httpResponse);
    		} catch (ParseException e) {
    			throw new ClassParseException(e.getMessage());
    		}
    	case HttpURLConnection.HTTP_UNAUTHORIZED:
    		httpResponse.getEntity().consumeContent();
    	default:
    	case HttpURLConnection.HTTP_NOT_FOUND:
    		httpResponse.getEntity().consumeContent();
    		throw new ClasssException(httpResponse.getStatusLine().toString());
    	}
    }
    
    /**
     * Posts raw bytes through HttpURLConnection, outside the shared client, so neither cookieStore
     * nor the Apache pool takes part. The response stream is returned for every status, but for
     * codes of 400 and above getInputStream itself throws an IOException.
     */
    @Override
    public InputStream doHttpPostWriteByte(String url,byte[] buffer) throws IOException,
    		ClasssException {
    	// The one-argument builder sets the method to POST and a 40-second connect timeout.
    	HttpURLConnection conn = createHttpURLConnectionPost(new URL(url));
    	conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        // For example, a 1024-byte buffer gives the header value "1024".
        conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
        OutputStream outputStream = conn.getOutputStream();
        
        outputStream.write(buffer);
        outputStream.flush();
        outputStream.close();
    	
        // getResponseCode sends the request if needed and blocks until the status line arrives.
        int statusCode = conn.getResponseCode();
        InputStream inputStream;
        switch (statusCode) {
        case HttpURLConnection.HTTP_OK:
        	try {
    			inputStream = conn.getInputStream();
        	} catch (ParseException e) {
        		throw new ClassParseException(e.getMessage());
        	}
        	break;
    	default:
    		inputStream = conn.getInputStream();
    		break;
        }
        return inputStream;
    }

    @Override
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
        // The header only asks the server to compress. The reader helpers detect gzip from the
        // body's leading bytes, so uncompressed replies still parse.
        httpRequest.addHeader("Accept-Encoding", "gzip");
        try {
        	// Pooled connections past their keep-alive time are closed here, before they could be
        	// handed to this request.
        	mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(httpRequest);
        } catch (IOException e) {
            // host/socket connection error...
            httpRequest.abort();
            throw e;
        }
    }

    @Override
    public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs) {
        HttpGet httpGet;
        // A null list gives the bare URL. Otherwise pairs are form-encoded as UTF-8, so [q="a b",
        // n="2"] becomes url?q=a+b&n=2.
        if (nameValuePairs != null) {
            String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            httpGet = new HttpGet(url + "?" + query);
        } else {
            httpGet = new HttpGet(url);
        }
        httpGet.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        return httpGet;
    }

    /**
     * The token, if given, goes in the query string and the pairs go into a JSON body. For
     * example, token (t,abc) with pairs (x,1) gives url?t=abc with body {"x":"1"}.
     */
    @Override
    public HttpPost createHttpPost(String url, NameValuePair tokenValuePair,
            NameValuePair... nameValuePairs) {
        JSONObject json = new JSONObject();

        if (nameValuePairs != null) {
            try {
                for (int i = 0; i < nameValuePairs.length; i++) {
                    NameValuePair param = nameValuePairs[i];
                    // Pairs with a null value are left out. A repeated name replaces the earlier
                    // value, so (a,1),(b,null),(a,2) yields {"a":"2"}.
                    if (param.getValue() != null) {
                        json.put(param.getName(), param.getValue());
                    }
                }
            } catch (Exception e) {
            }
        }
        HttpPost httpPost;
        if (tokenValuePair != null) {
            List<NameValuePair> tokenValuePairs = new ArrayList<NameValuePair>();
            tokenValuePairs.add(tokenValuePair);
            String query = URLEncodedUtils.format(tokenValuePairs, "UTF-8");
            httpPost = new HttpPost(url + "?" + query);
        } else {
            httpPost = new HttpPost(url);
        }
        httpPost.setHeader("Content-Type", "application/json");
        
        try {
            // The JSON text is encoded as UTF-8 bytes for the body. The Content-Type set above
            // marks it as JSON.
            StringEntity entity = new StringEntity(json.toString(), "UTF8");
            httpPost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // Never happens..
            throw new IllegalArgumentException("Unable to encode http parameters.");
        }
        return httpPost;
    }
    
    /**
     * tokenValuePair must not be null, because its name and value are read directly. The caller's
     * json object is changed in place: the token is added to it, overwriting any key of the same
     * name, and it also forms the query string.
     */
    @Override
	public HttpPost createHttpPost(String url, NameValuePair tokenValuePair,
			JSONObject json) {
    	List<NameValuePair> tokenValuePairs = new ArrayList<NameValuePair>();
		tokenValuePairs.add(tokenValuePair);
		try {
			json.put(tokenValuePair.getName(), tokenValuePair.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String query = URLEncodedUtils.format(tokenValuePairs, "UTF-8");
		HttpPost httpPost = new HttpPost(url + "?" + query);

    	httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
    	httpPost.setHeader("Content-Type", "application/json");
    	try {
    		StringEntity entity = new StringEntity(json.toString(), "UTF8");
    		httpPost.setEntity(entity);
    	} catch (UnsupportedEncodingException e) {
    		// Never happens..
    		throw new IllegalArgumentException("Unable to encode http parameters.");
    	}
    	return httpPost;
    }

    @Override
    public HttpDelete createHttpDelete(String url, List<NameValuePair> nameValuePairs) {
        // The query is appended even for an empty list, which leaves the URL ending in "?".
        String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        HttpDelete httpDelete = new HttpDelete(url + "?" + query);
        httpDelete.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        return httpDelete;
    }

    @Override
    public HttpPut createHttpPut(String url, List<NameValuePair> nameValuePairs) {
        // Same query building as createHttpDelete, so an empty list also leaves a trailing "?".
        String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        HttpPut httpPut = new HttpPut(url + "?" + query);
        httpPut.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        return httpPut;
    }

    /**
     * Sets headers for a multipart upload but does not set the request method, and the caller
     * writes the body. For example, boundary "XYZ" gives Content-Type
     * multipart/form-data;boundary=XYZ.
     */
    @Override
	public HttpURLConnection createHttpURLConnectionPost(URL url,String boundary)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);  
        conn.setDoOutput(true);  
        conn.setUseCaches(false);  
        conn.setConnectTimeout(1000*TIMEOUT);  
        conn.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);  
        conn.setRequestProperty("Connection", "Keep-Alive");  
        conn.setRequestProperty("Charset", "UTF-8");  
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                + boundary);  
        conn.setRequestProperty("Authorization", "");
        return conn;
	}
    
    /**
     * Unlike the multipart version, this sets POST explicitly and no Content-Type.
     * doHttpPostWriteByte adds its own content headers.
     */
    public HttpURLConnection createHttpURLConnectionPost(URL url)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);  
		conn.setDoOutput(true);  
		conn.setUseCaches(false);  
		conn.setConnectTimeout(1000*TIMEOUT);  
		conn.setRequestMethod("POST");  
		conn.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);  
		conn.setRequestProperty("Connection", "Keep-Alive");	  
		return conn;
    }
    
    /**
     * Returns a new list in the original order holding only the pairs whose value is non-null.
     */
    private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            NameValuePair param = nameValuePairs[i];
            if (param.getValue() != null) {
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Builds a client suited to this class: http on port 80, https on 443, the timeouts from
     * createHttpParams, and a thread-safe connection manager so one client can serve several
     * threads.
     */
    public static final DefaultHttpClient createHttpClient() {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpParams httpParams = createHttpParams();
        // With redirects off, 3xx replies reach the status switches and fall into their default
        // branches, which throw ClasssException.
        HttpClientParams.setRedirecting(httpParams, false);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    /**
     * 1000 * 40 = 40000 ms.
     */
    private final static int TIMEOUT_MILLISEC = 1000 * TIMEOUT;
    private static final int BUFFER = 8192;

    private static final HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        // With stale checking off, no check runs before each request. Expired connections are
        // instead closed in executeHttpRequest before every execute.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);

        HttpConnectionParams.setSocketBufferSize(params, BUFFER);

        return params;
    }

	@Override
	public String doHttpRequest(HttpRequestBase httpRequest, Parser handler)
			throws ClasssException, ClassParseException, IOException {
		return executeHttpRequest(httpRequest, handler);
	}

	@Override
	public InputStream doHttpReaderRequest(HttpRequestBase httpRequest,
			Parser handler) throws ClasssException, ClassParseException,
			IOException {
		return executeHttpReaderRequest(httpRequest, handler);
	}
	
	/**
	 * Returns the body stream, inflated when it starts with the gzip magic bytes. On failure the
	 * stream is closed (the connection goes back to the pool) and the error is thrown.
	 */
	private InputStream getJsonReaderFromGZIP(HttpResponse response) throws IOException {
		InputStream is = null;
		
		try {
			is = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
	    	// The entity stream may not support mark, so it is wrapped first. mark(2) lets reset
	    	// rewind after peeking the two header bytes.
	    	bis.mark(2);
	    	// 取前两个字节  
	    	byte[] header = new byte[2]; 
	    	// result is -1 for an empty body, which keeps the plain stream. If only one byte
	    	// arrives, header[1] stays 0 and cannot match the magic value.
	    	int result = bis.read(header);
	    	
	    	// reset输入流到开始位置  
	    	bis.reset();
	    	
	    	// 判断是否是GZIP格式  
	    	int headerData = getShort(header);  
	    	// Gzip 流 的前两个字节是 0x1f8b  
	    	if (result != -1 && headerData == 0x1f8b) {
	    		// 使用GZIPInputStream需要将它装饰到BufferedInputStream  
	    		is = new GZIPInputStream(bis);
	    	} else {
	    		is = bis;
	    	}  
		} catch (Exception e) {  
			Log.e("HttpTask", e.toString(), e);  
			if (is != null) is.close();
			throw e;
		}
		
		// The caller owns the returned stream. Closing it closes the entity content and frees the
		// connection.
		return is;
	}

	/**
	 * Reads the whole body as UTF-8 text, inflating gzip first. Any failure is logged and thrown;
	 * the stream is closed either way, so the connection goes back to the pool.
	 */
	private String getJsonStringFromGZIP(HttpResponse response) throws IOException {  
		String jsonString = null;
		InputStream is = null;
		try {
	    	is = response.getEntity().getContent();
	    	BufferedInputStream bis = new BufferedInputStream(is);
	    	bis.mark(2);
	    	// 取前两个字节  
	    	byte[] header = new byte[2]; 
	    	int result = bis.read(header);
	    	
	    	// reset输入流到开始位置  
	    	bis.reset();
	    	
	    	// 判断是否是GZIP格式  
	    	int headerData = getShort(header);
	    	
	    	InputStream inflater = null;
	    	// Gzip 流 的前两个字节是 0x1f8b  
	    	if (result != -1 && headerData == 0x1f8b) {
	    		// 使用GZIPInputStream需要将它装饰到BufferedInputStream  
	    		inflater = new GZIPInputStream(bis);
	    	} else {
	    		inflater = bis;
	    	}  
	    	InputStreamReader isr = new InputStreamReader(inflater, "utf-8");
	    	// Reads 100 chars at a time until the reader reports the end. For example, 250 decoded
	    	// chars arrive as 100, 100 and 50.
	    	char[] data = new char[100];  
	        int readSize;
	    	StringBuffer sb = new StringBuffer();  
	        while ((readSize = isr.read(data)) > 0) {  
	            sb.append(data, 0, readSize);  
	        } 
	        // The text is complete only after the loop ends. Gzip or decoding errors during
	        // reading reach the catch below.
	        jsonString = sb.toString();
	    	bis.close();
	    	isr.close();
	    	
	    } catch (Exception e) {  
	        Log.e("HttpTask", e.toString(), e);  
	        throw e;
	    } finally {
	    	if (is != null) is.close();
	    }
		return jsonString;
	}
	
	/**
	 * Joins two bytes big-endian: 0x1f << 8 = 0x1f00, and 0x8b & 0xFF = 0x8b, so the OR gives
	 * 0x1f8b. The mask matters because 0x8b is -117 as a Java byte and would otherwise sign-extend
	 * into the high bits.
	 */
	private int getShort(byte[] data) {  
        return (data[0] << 8) | data[1] & 0xFF;  
    }
    
    /**
     * Unlike the helpers above, this trusts the Content-Encoding header to detect gzip. An error
     * is thrown, and the stream is closed either way.
     */
    public static String read(HttpResponse response) throws IOException {  
        String result = "";  
        HttpEntity entity = response.getEntity();  
        
        InputStream inputStream = null;  
        try {  
            inputStream = entity.getContent();  
            ByteArrayOutputStream content = new ByteArrayOutputStream();  
              
            // Read response into a buffered stream  
            Header header = response.getFirstHeader("Content-Encoding");  
            // The match ignores case and checks for a substring, so values such as "x-gzip" or
            // "gzip, deflate" also turn on inflation.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {  
                inputStream = new GZIPInputStream(inputStream);  
            }  
            
            byte[] sBuffer = new byte[512];  
            int readBytes = 0;  
            // Reads 512 bytes at a time into memory until end of stream, so the whole body is held
            // before decoding.
            while ((readBytes = inputStream.read(sBuffer)) != -1) {  
                content.write(sBuffer, 0, readBytes);  
            }  
              
            // Return result from buffered stream  
            result = new String(content.toByteArray());  
        } catch (Exception e) {  
            e.printStackTrace();  
            throw e;
        } finally {
            if (inputStream != null) inputStream.close();
        }  
        // The bytes were decoded with the platform default charset, since new String(byte[]) takes
        // none.
        return result;  
    }
}

/*
 * Declares the HTTP operations the app's network code relies on. There are builders for GET, POST,
 * DELETE and PUT requests and for a multipart HttpURLConnection. Executors run a built request and
 * return either the body as a String or an open InputStream. Failures surface as IOException for
 * transport problems, ClasssException for rejected statuses and ClassParseException for unreadable
 * bodies.
 */
package com.calmevia.http;

import com.calmevia.error.ClassParseException;
import com.calmevia.error.ClasssException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.xml.sax.Parser;

public interface HttpApi {

    public String doHttpRequest(HttpRequestBase httpRequest, Parser handler) throws ClasssException,
            ClassParseException, IOException;

    /**
     * Returns the raw response without checking the status. Callers must read or consume the
     * entity themselves so the connection can be reused.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException;

    public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs);

    public String doHttpPost(String url, NameValuePair... nameValuePairs) throws ClasssException,
            ClassParseException, IOException;

    /**
     * tokenValuePair goes into the URL query, while nameValuePairs become the request body.
     */
    public HttpPost createHttpPost(String url, NameValuePair tokenValuePair, NameValuePair... nameValuePairs);
    
    /**
     * The JSON object supplies the body. The token pair is also added to the query string.
     */
    public HttpPost createHttpPost(String url, NameValuePair tokenValuePair, JSONObject json);
    
    public HttpURLConnection createHttpURLConnectionPost(URL url,String boundary) throws IOException;
    
    public InputStream doHttpPostWriteByte(String url,byte[] buffer) throws IOException, ClasssException;
    
    /**
     * The returned stream stays open, and closing it is the caller's duty.
     */
    public InputStream doHttpReaderRequest(HttpRequestBase httpRequest, Parser handler)
            throws ClasssException, ClassParseException, IOException;
    
    public String doHttpDelete(String url, NameValuePair... nameValuePairs) throws ClasssException,
    ClassParseException, IOException;
    
    public HttpDelete createHttpDelete(String url, List<NameValuePair> nameValuePairs);

    public HttpPut createHttpPut(String url, List<NameValuePair> nameValuePairs);
}

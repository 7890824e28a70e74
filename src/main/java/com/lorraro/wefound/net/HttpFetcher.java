/*
 * Downloads an HTTP response body into memory and returns it as a byte-array stream, either by GET
 * (getStream) or by POST with an optional string body (postStream). Each call builds a new client
 * through createClient, which sets 10-second connect and read timeouts and, when the proxy found
 * at construction is non-null, routes through that proxy. parseHost turns the uri into the target
 * host passed to execute. The body is read only on status 200 with a positive length that fits in
 * an int, and the client's connection manager is shut down after every call. Non-200 replies,
 * unknown lengths, short reads and caught exceptions all end in a null return.
 */
package com.lorraro.wefound.net;

import android.content.Context;

import com.lorraro.net.NetworkUtils;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {
    /**
     * Looked up once in the constructor and reused by every client createClient builds; null means
     * requests connect directly.
     */
    HttpHost proxy = null;
    
    public HttpFetcher(Context context) {
        proxy = NetworkUtils.getProxyHost(context);
    }

    /**
     * Sends a POST with the custom_UA header; a null xml sends the request without a body. Returns
     * the whole body as an in-memory stream, or null.
     */
    public InputStream postStream(String uri, String xml) {
        InputStream stream = null;
        long contentLength = 0;
        int readLength = 0;
        byte[] buffer = null;
        HttpClient client = null;
        try {
            client = this.createClient(uri);
            HttpHost host = this.parseHost(uri);
            HttpPost request = new HttpPost(uri);
            request.setHeader("custom_UA", WeFoundEnvironment.customUserAgent);
            if (xml != null) {
                StringEntity body = new StringEntity(xml);
                request.setEntity(body);
            }
            HttpResponse httpResponse = client.execute(host,request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    stream = entity.getContent();
                    try {
                        // A negative value (length unknown) or zero skips the read below, so
                        // buffer stays null and the method returns null.
                        contentLength = httpResponse.getEntity().getContentLength();
                        // 去读返回数据
                        if (contentLength > 0 && contentLength <= Integer.MAX_VALUE) {
                            // The initial capacity is capped at 4096 bytes because the declared
                            // length may be large; the stream grows as chunks arrive.
                            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(contentLength, 4096));
                            byte[] chunk = new byte[4096];
                            // Each read asks for at most the bytes still owed, so readLength never
                            // passes contentLength; e.g. contentLength 5000 reads 4096, then 904.
                            int count = -1;
                            // 将返回数据循环存入缓存
                            while (readLength < contentLength && (count = stream.read(chunk, 0, (int) Math.min(chunk.length, contentLength - readLength))) != -1) {
                                out.write(chunk, 0, count);
                                readLength = readLength + count;
                            }
                            buffer = out.toByteArray();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        // Aborting the request releases the underlying connection rather than
                        // leaving it half-read before shutdown.
                        request.abort();
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs on both the success and failure paths, so the entity stream is
                            // closed before the client is shut down.
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (NoHttpResponseException e) {
            AppLog.info(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.info(e.toString());
            e.printStackTrace();
        } finally {
            if (client != null) {
                try {
                    // Every call creates its own client, so shutting its manager down here affects
                    // no other request.
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A body counts only if the full declared length arrived. For example, if the server
        // declared 5000 bytes but the stream ended after 3000, readLength is 3000 and null is
        // returned.
        if (readLength == contentLength && buffer != null) {
            return new ByteArrayInputStream(buffer);
        }

        return null;
    }
    
    /**
     * The timeouts are in milliseconds. With a proxy, the target host:port is also stored as the
     * X-Online-Host client parameter.
     */
    public HttpClient createClient(String uri) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 10000); // 请求超时
        HttpClient client = new DefaultHttpClient(httpParams);
        
        // set proxy if needed
        if (proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            // pass the target host as the X-Online-Host client parameter
            HttpHost host = this.parseHost(uri);
            client.getParams().setParameter("X-Online-Host", host.toHostString());
        }      
        
        return client;
    }
    
    /**
     * Returns null for a malformed uri. The returned host keeps the uri's scheme, e.g. "https".
     */
    public HttpHost parseHost(String uri) {
        URL url = null;
        try {
            url = new URL(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        HttpHost host = null;
        if (url != null) {
            int port = url.getPort();
            host = new HttpHost(url.getHost(), (-1 == port) ? url.getDefaultPort() : port, url.getProtocol());
        }
        return host;
    }

    /**
     * Same flow as postStream but as a GET with no body: the custom_UA header is set, and only a
     * 200 reply whose full declared length is read gives a non-null stream.
     */
    public InputStream getStream(String uri) {
        InputStream stream = null;
        long contentLength = 0;
        int readLength = 0;
        byte[] buffer = null;
        HttpClient client = null;
        try {
            client = this.createClient(uri);
            HttpHost host = this.parseHost(uri);
            HttpGet request = new HttpGet(uri);
            request.setHeader("custom_UA", WeFoundEnvironment.customUserAgent);
            HttpResponse httpResponse = client.execute(host,request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    stream = entity.getContent();
                    try {
                        contentLength = httpResponse.getEntity().getContentLength();
                        // 去读返回数据
                        if (contentLength > 0 && contentLength <= Integer.MAX_VALUE) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(contentLength, 4096));
                            byte[] chunk = new byte[4096];
                            int count = -1;
                            // 将返回数据循环存入缓存
                            while (readLength < contentLength && (count = stream.read(chunk, 0, (int) Math.min(chunk.length, contentLength - readLength))) != -1) {
                                out.write(chunk, 0, count);
                                readLength = readLength + count;
                            }
                            buffer = out.toByteArray();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        request.abort();
                        e.printStackTrace();
                    } finally {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (NoHttpResponseException e) {
            AppLog.info(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.info(e.toString());
            e.printStackTrace();
        } finally {
            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // A short read or an unknown length leaves readLength different from contentLength, or
        // buffer null, and the caller gets null.
        if (readLength == contentLength && buffer != null) {
            return new ByteArrayInputStream(buffer);
        }
        
        return null;
    }    
}

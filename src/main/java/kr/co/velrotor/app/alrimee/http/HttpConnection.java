/*
 * Performs one HTTP request in run and reports its progress to an Android Handler as the codes
 * START, then SUCCEED or ERROR. A helper such as get or post calls create, which stores method,
 * url and data in fields and hands this object to ConnectionManager.push. run reads those same
 * fields later, so a further create or setUrl before run changes what is sent. run builds a new
 * client for each call, sends the response text or, in bitmap mode, a decoded Bitmap, and ends by
 * calling ConnectionManager.didComplete.
 */
package kr.co.velrotor.app.alrimee.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public class HttpConnection implements Runnable {

    /**
     * These are the what codes sent to the handler. An ERROR message carries the exception as obj,
     * and a SUCCEED message carries the body String or the Bitmap.
     */
    public static final int START = 0;
    public static final int ERROR = 1;
    public static final int SUCCEED = 2;

    private static final String TAG = "[HttpConnection]";
    /**
     * These are the request kinds stored by create. run relies on BITMAP being the largest, so
     * method < BITMAP selects the text-body path.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int BITMAP = 4;

    private HttpClient httpClient;

    private String url;
    private String data;
    private int method;

    private Handler handler;

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor needs a thread that
     * has a Looper, and messages are delivered on that thread.
     */
    public HttpConnection() {
        this(new Handler());
    }

    public HttpConnection(Handler _handler) {
        handler = _handler;
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the three field writes. Calling it
     * again on the same object replaces the stored request.
     */
    public synchronized void create(int method, String url, String data) {
        this.method = method;
        this.url = url;
        this.data = data;

        ConnectionManager.getInstance().push(this);
    }

    public void get(String url) {
        create(GET, url, null);
    }

    // TODO HashMap이나 namepairvalue를 파라미터를 받는 함수를 만들자.
    public void get(String serverFullPageName, String param) throws UnsupportedEncodingException, URISyntaxException {
        // The parts are joined as given, with no encoding: "page" and "a=1&b=2" become
        // "page?a=1&b=2".
        create(GET, serverFullPageName+"?"+param, null);
    }


    public void post(String url, String data) {
        create(POST, url, data);
    }

    public void put(String url, String data) {
        create(PUT, url, data);
    }

    public void delete(String url) {
        create(DELETE, url, null);
    }

    public void bitmap(String url) {
        create(BITMAP, url, null);
    }

    @Override
    public void run() {
        // START is sent before the client is built, so the handler sees it even when the request
        // later fails.
        handler.sendMessage(Message.obtain(handler, START));
        httpClient = new DefaultHttpClient();
        // The connect and read timeouts are both 10 seconds. Exceeding either one throws, and the
        // failure is reported as ERROR.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

        Log.d(TAG, "method=" + method);

        try {

            HttpResponse response = null;

            switch (method) {
                case GET:
                    response = httpClient.execute(new HttpGet(url));
                    break;
                case POST:
                    HttpPost httpPost = new HttpPost(url);

                    //TODO 컨텐트 타입 지정! HashMap이면 변수받고.. 에러핸들링.

                    // data 쿼리 문자열을 파싱해 폼 엔티티로 전송
                    List<NameValuePair> qparams = URLEncodedUtils.parse(URI.create(url + "?" + data), null);
                    // With data "a=1&b=2", the pairs a=1 and b=2 are sent as a URL-encoded form
                    // body. If data contains characters that URI.create rejects, the call throws
                    // and the request ends as ERROR.
                    httpPost.setEntity(new UrlEncodedFormEntity(qparams));
                    response = httpClient.execute(httpPost);
                    break;
                case PUT:
                    HttpPut httpPut = new HttpPut(url);
                    // PUT sends data verbatim as a text body, unlike POST, which re-encodes it as
                    // form pairs.
                    httpPut.setEntity(new StringEntity(data));
                    response = httpClient.execute(httpPut);
                    break;
                case DELETE:
                    response = httpClient.execute(new HttpDelete(url));
                    break;
                case BITMAP:
                    response = httpClient.execute(new HttpGet(url));
                    // The bitmap path sends its own SUCCEED message here, which is why the text
                    // path below skips it.
                    processBitmapEntity(response.getEntity());
                    break;
            }

            // BITMAP은 위에서 이미 처리됨
            if (method < BITMAP) {
                processEntity(response.getEntity());
            }
        } catch (Exception e) {
            // Every exception from building, executing or reading the request ends here. One ERROR
            // message is sent, and the cleanup below still runs.
            Log.d(TAG, "HttpConnection.ERROR=1" + e.toString());
            handler.sendMessage(Message.obtain(handler, ERROR, e));
        }

        // The client serves this one request only, so its connections are closed now.
        httpClient.getConnectionManager().shutdown();
        // Reached after both success and a caught failure, so the manager is told of completion
        // once per run.
        ConnectionManager.getInstance().didComplete(this);
    }

    /**
     * The body is read line by line and the lines are joined without separators, so the lines "ab"
     * and "cd" arrive as "abcd". The reader uses the platform's default character set.
     */
    private void processEntity(HttpEntity entity) throws IllegalStateException,
            IOException, JSONException {
        // 커다란 앤트리 받기.. 이 BufferedReader를 100K 버퍼로 사용하겠다.
        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 1024 * 100);
        // 스트링버퍼 정의.
        StringBuffer sb = new StringBuffer();
        String line = "";

        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        Log.d(TAG, "StringBuffer = " + sb);

        Message message = null;
        try {
            // StringBuffer를 String으로 콘버팅.
            message = Message.obtain(handler, SUCCEED, new String(sb));

        } catch (Exception e) {
            Log.d(TAG, "Exception=" + "ERROR=1" + e.toString());
            message = Message.obtain(handler, ERROR, e);
        } finally {
            // The finally block sends exactly one message per body: SUCCEED with the String, or
            // ERROR with the exception.
            Log.d(TAG, "[Handler send]" + "message.what=" + message.what);

            // 결과 메시지를 핸들러로 전송
            handler.sendMessage(message);
        }


    }

    /**
     * BufferedHttpEntity holds the body in memory before decoding. decodeStream returns null for
     * data it cannot decode, and that null is still sent as SUCCEED.
     */
    private void processBitmapEntity(HttpEntity entity) throws IOException {
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
        handler.sendMessage(Message.obtain(handler, SUCCEED, bm));
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The new handler receives every message sent after the change, including those for a request
     * already queued.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Changing the URL after create but before run makes run request the new URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }


}

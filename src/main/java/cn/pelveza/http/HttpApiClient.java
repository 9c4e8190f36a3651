/*
 * Thin JSON-over-HTTP client: GET sends a map as a URL-encoded query string, POST sends any object
 * as a JSON body, and both decode the response into the requested class through one shared result
 * handler. Dates use the yyyyMMddHHmmss pattern both ways. Each call creates and closes its own
 * HttpClient and logs the request, and the response with the elapsed time.
 */
package cn.pelveza.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * http请求客户端
 * 
 */
public class HttpApiClient {

	/**
	 * Status 210 is treated as a business error whose body is deserialized into ApiBizException.
	 */
	private static final int BIZ_EXCEPTION_CODE = 210;

	private static final String ENCODING = "UTF-8";

	private static final String DATE_FORMAT = "yyyyMMddHHmmss";

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Null or empty params leave the URL unchanged; otherwise the query is appended after "?", so
	 * a url that already holds a query gets a second "?".
	 */
	public <T> T get(String url, Map<String, Object> params, Class<T> responseClazz) throws Exception {
		long time = System.currentTimeMillis();
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			if (params != null && !params.isEmpty()) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (String key : params.keySet()) {
					Object value = params.get(key);
					// Dates become yyyyMMddHHmmss text and other values use toString, so a null
					// value fails here.
					if (value instanceof Date) {
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
						pairs.add(new BasicNameValuePair(key, sdf.format((Date) value)));
						continue;
					}
					pairs.add(new BasicNameValuePair(key, value.toString()));
				}
				// Encodes UTF-8 form pairs, e.g. {name: "a b"} gives "name=a+b".
				String queryStr = URLEncodedUtils.format(pairs, ENCODING);
				logger.info("[API-REQUEST]-[GET]-[" + url + "]-" + queryStr);
				url += "?" + queryStr;
			}
			HttpGet httpGet = new HttpGet(url);
			CloseableHttpResponse response = httpClient.execute(httpGet);
			ObjectMapper objectMapper = new ObjectMapper();
			// Lets Date fields in the response parse from the same pattern.
			objectMapper.setDateFormat(new SimpleDateFormat(DATE_FORMAT));
			return handleResult(url, response, objectMapper, responseClazz, time);
		} finally {
			httpClient.close();
		}
	}

	/**
	 * params is serialized before the client is created, so a serialization error never opens a
	 * connection.
	 */
	public <T> T post(String url, Object params, Class<T> responseClazz) throws Exception {
		long time = System.currentTimeMillis();
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setDateFormat(new SimpleDateFormat(DATE_FORMAT));
		String requestStr = objectMapper.writeValueAsString(params);
		logger.info("[API-REQUEST]-[POST]-[" + url + "]-" + requestStr);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entity = new StringEntity(requestStr, ENCODING);
			entity.setContentEncoding(ENCODING);
			entity.setContentType("application/json");
			httpPost.setEntity(entity);
			CloseableHttpResponse response = httpClient.execute(httpPost);
			return handleResult(url, response, objectMapper, responseClazz, time);
		} finally {
			httpClient.close();
		}
	}

	/**
	 * Reads the body and logs it with the elapsed time, then maps the status. 200 decodes into
	 * responseClazz, 210 throws ApiBizException read from the body, and any other status throws an
	 * Exception carrying the raw body. A response without an entity returns null whatever its
	 * status.
	 */
	private <T> T handleResult(String url, CloseableHttpResponse response, ObjectMapper objectMapper, Class<T> responseClazz, long time) throws Exception {
		T result = null;
		HttpEntity httpEntity = response.getEntity();
		try {
			if (httpEntity != null) {
				String responseStr = convertStreamToString(new InputStreamReader(httpEntity.getContent(), ENCODING));
				time = System.currentTimeMillis() - time;
				logger.info("[API-RESPONSE]-[" + time + "]-[" + url + "]-" + responseStr);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (response.getStatusLine().getStatusCode() == BIZ_EXCEPTION_CODE) {
						throw objectMapper.readValue(responseStr, ApiBizException.class);
					} else {
						throw new Exception(responseStr);
					}
				} else {
					result = objectMapper.readValue(responseStr, responseClazz);
				}
			}
		} finally {
			// The entity is consumed and the response closed even when a status error is thrown,
			// releasing the connection.
			if (httpEntity != null) {
				EntityUtils.consume(httpEntity);
			}
			if (response != null) {
				response.close();
			}
		}
		return result;
	}
	
	/**
	 * Line breaks are dropped while joining; a read error is printed and thrown again.
	 */
	private String convertStreamToString(InputStreamReader inReader) throws Exception {
        BufferedReader reader = new BufferedReader(inReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
            	// Closing the reader's source here also closes the entity stream, even after a
            	// read error.
            	inReader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return sb.toString();
    }

}

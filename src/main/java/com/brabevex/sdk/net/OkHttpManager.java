/*
 * Wraps one shared OkHttpClient, held by the single enum constant, for asynchronous form POSTs,
 * multipart image uploads and GETs. Each public method creates a ResultHandler bound to the main
 * Looper and enqueues the call. From OkHttp's background callback it passes the outcome to that
 * handler, which posts a Runnable so the caller's listener runs on the main thread. The POST path
 * either passes the whole body through or unwraps its "data" field in getDataByProcessResponse,
 * mapping server error codes to NetErrorEnum values.
 */
package com.brabevex.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.HttpListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.utils.JsonUtil;
import com.brabevex.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public enum  OkHttpManager {
    OK_HTTP_MANAGER;

    private OkHttpClient mOkHttpClient = null;

    /**
     * Runs once, when the enum constant is initialised. Every request shares this client's
     * 30-second connect, read and write timeouts unless a method derives its own client.
     */
    private OkHttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间//
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间//
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间//
                .build();
    }

    /**
     * 使用post 请求,根据不同的解析度返回不同的解析结果（是否解析整个body或者仅仅解析“data”字段）
     *
     * @param url
     * @param params
     * @param praseDegree
     * @param isObjectData
     * @param callback
     */
    public void requestPostResultByProcess(final String url, Map<String, String> params, final ParseDegreeEnum praseDegree, final boolean isObjectData, final IHttpCallback callback) {
        // The handler is created on the calling thread but bound to the main Looper, so callbacks
        // reach the main thread wherever this method is called from.
        final ResultHandler handler = new ResultHandler(callback);
        try {
            realToRequestPost(url, params, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Covers network failures and, through the catch below, IOExceptions while
                    // reading the body; e.getMessage() may be null.
                    handler.notifyRequestFail(NetErrorEnum.REQUEST_FAIL.getErrorCode(), e.getMessage());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            // The switch uses the constant that ParseDegreeEnum.getByValues
                            // returns for this degree's value. PARSE_RESULT passes the raw body
                            // string, and PARSE_DATA unwraps the JSON "data" field.
                            switch (ParseDegreeEnum.getByValues(praseDegree.getPraseDegree())) {
                                case PARSE_RESULT: {
                                    if (responseBody != null) {
                                        handler.notifyResponseData(responseBody.string());
                                    } else {
                                        handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_NULL.getErrorCode(), "responseBody is null");
                                    }
                                }
                                break;
                                case PARSE_DATA: {
                                    getDataByProcessResponse(responseBody, handler, isObjectData);
                                }
                                break;
                            }
                        } else {
                            // Non-2xx responses are closed to release the connection, and the HTTP
                            // status message is reported.
                            response.close();
                            handler.notifyRequestFail(NetErrorEnum.RESPONSE_NO_SUCCESS.getErrorCode(), response.message());
                        }
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously before enqueueing, such as Request.Builder
            // rejecting a malformed URL.
            e.printStackTrace();
            handler.notifyRequestFail(NetErrorEnum.REQUEST_EXCEPTION.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 发起请求
     *
     * @param url
     * @param params
     * @param callback
     */
    private void realToRequestPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // With null or empty params, an empty form body is still sent as a POST.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
			}
		}
		// The request is enqueued below, so this method returns at once and OkHttp calls the
		// callback on its own worker thread.
		RequestBody requestBody = builder.build();
		//创建一个Request
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求执行成功的回调
        call.enqueue(callback);
    }

    /**
     * 处理返回结果“data”字段
     *
     * @param responseBody
     * @param handler
     */
    private void getDataByProcessResponse(ResponseBody responseBody, ResultHandler handler, boolean isObjectData) throws IOException {
        // Null and empty bodies are reported as separate NetErrorEnum failures before any JSON
        // parsing.
        if (responseBody == null) {
            handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_NULL.getErrorCode(), NetErrorEnum.RESPONSE_BODY_NULL.getErrorMsg());
            return;
        }
        String responseContent = responseBody.string();
        if (TextUtils.isEmpty(responseContent)) {
            handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_EMPTY.getErrorCode(), NetErrorEnum.RESPONSE_BODY_EMPTY.getErrorMsg());
            return;
        }
        try {
            JSONObject jsonObject = JsonUtil.getJsonObject(responseContent);
            // When JsonUtil marks the response as an error, errorCode is mapped as 1
            // RESPONSE_PARAMS_MISS, 2 RESPONSE_SIGN_ERROR, 4 RESPONSE_SYSTEM_ERROR, 8
            // RESPONSE_CONVERSATION_INVALID, and anything else RESPONSE_UNDEFINE_ERROR. For
            // example, errorCode 8 reports that enum's code, with its message plus " ,content :"
            // and the raw body.
            if (JsonUtil.isErrorResponse(jsonObject)) {
                // 解析错误原因
				NetErrorEnum netErrorEnum;
				switch (jsonObject.optInt("errorCode", ErrorEnum.DEFAULT_ERROR_CODE)) {
					case 1:
						netErrorEnum = NetErrorEnum.RESPONSE_PARAMS_MISS;
						break;
					case 2:
						netErrorEnum = NetErrorEnum.RESPONSE_SIGN_ERROR;
						break;
					case 4:
						netErrorEnum = NetErrorEnum.RESPONSE_SYSTEM_ERROR;
						break;
					case 8:
						netErrorEnum = NetErrorEnum.RESPONSE_CONVERSATION_INVALID;
						break;
					default:
						netErrorEnum = NetErrorEnum.RESPONSE_UNDEFINE_ERROR;
						break;
				}
				handler.notifyRequestFail(netErrorEnum.getErrorCode(), netErrorEnum.getErrorMsg() + " ,content :" + responseContent);
			} else if (JsonUtil.isEmptyData(jsonObject)) {
                // An empty data payload goes to onResponseDataEmpty, an outcome separate from
                // failure.
                handler.notifyResponseEmpty(NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorMsg() + " ,content :" + responseContent);
            } else {
				String json = "";
				// With isObjectData, a missing or non-object "data" makes optJSONObject return
				// null. The toString call then throws into the catch below and is reported as
				// RESPONSE_BODY_PARSE_ERROR.
				if (isObjectData) {
					json = jsonObject.optJSONObject("data").toString();
				} else {
					// In array mode, data that JsonUtil does not accept as an array leaves json as
					// the empty string, which is still delivered as response data.
					if (JsonUtil.isJsonArray(jsonObject.optString("data")))
						json = jsonObject.optJSONArray("data").toString();
				}
				handler.notifyResponseData(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers JSON parse errors and the null case above; the exception message becomes the
            // error text.
            handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_PARSE_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Posts every notification as a Runnable to the main Looper. Each notify method skips delivery
     * when its own listener field is null, so only the listener set by the constructor used ever
     * receives calls.
     */
    private static class ResultHandler extends Handler {
        private IHttpCallback callback;
        HttpListener httpListener;

        UploadListener uploadListener;

		/**
		 * Used by uploads; callback stays null, so only notifySuccess, notifyFailure and
		 * notifyError deliver anything.
		 */
		ResultHandler(UploadListener uploadListener) {
			super(Looper.getMainLooper());
			this.uploadListener = uploadListener;
		}

		/**
		 * Used by the POST and GET requests; only notifyResponseData, notifyResponseEmpty and
		 * notifyRequestFail deliver anything.
		 */
		ResultHandler(IHttpCallback callback) {
			super(Looper.getMainLooper());
			this.callback = callback;
		}

		void notifySuccess(final String data) {
			post(new Runnable() {
				@Override
				public void run() {
					if (uploadListener != null) {
						uploadListener.onSuccess(data);
					}
				}
			});

		}

		void notifyFailure(final String data) {
			post(new Runnable() {
				@Override
				public void run() {
					if (uploadListener != null) {
						uploadListener.onFailure(data);
					}
				}
			});
		}

		void notifyError(final String data) {
			post(new Runnable() {
				@Override
				public void run() {
					if (uploadListener != null) {
						uploadListener.onError(data);
					}
				}
			});
		}

		@Deprecated
		void notifyHttpSuccess(final String data) {
			post(new Runnable() {
				@Override
				public void run() {
					if (httpListener != null) {
						httpListener.succeed(data);
					}
				}
			});
		}

        @Deprecated
        void notifyHttpFail(final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (httpListener != null) {
                        httpListener.fail(data);
                    }
                }
            });
        }

        void notifyResponseData(final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponseDataBack(data);
                    }
                }
            });
        }

        void notifyResponseEmpty(final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponseDataEmpty(data);
                    }
                }
            });
        }

        void notifyRequestFail(final int code, final String error) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRequestFail(code, error);
                    }
                }
            });
        }

    }


	/**
	 * 上传图片
	 *
         * @param url
	 * @param file
	 * @param params
	 * @param uploadListener
	 */
	public void upLoadImageFile(String url, File file, Map<String, String> params, final UploadListener uploadListener) {
		final ResultHandler handler = new ResultHandler(uploadListener);
		try {
			MultipartBody.Builder builder = new MultipartBody.Builder()
					.setType(MultipartBody.FORM);
			// Without params, the image part carries the fixed filename file.jpg. With params,
			// each entry becomes a form field and the part uses the file's own name. Both cases
			// declare image/jpeg whatever the file holds.
			if (params == null) {//是否携带其他参数//
				builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"image\";filename=\"file.jpg\"")
						, RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
			} else {
				for (String key : params.keySet()) {
					builder.addFormDataPart(key, params.get(key));
				}
				//创建RequestBody,封装File//
				builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"image\";filename=\"" + file.getName() + "\"")
						, RequestBody.create(MediaType.parse("image/jpeg"), file));
			}
			//创建RequestBody
			MultipartBody body = builder.build();
			//创建请求//
			final Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();
			// newBuilder derives a client that shares the base client's connection pool and
			// dispatcher but has a 50-second write timeout for the larger upload body; connect and
			// read stay at 30 seconds.
			Call call = mOkHttpClient.newBuilder()
					.writeTimeout(50, TimeUnit.SECONDS)
					.build()
					.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					LogUtil.log("DemoSdk","上传文件错误："+e.toString());
					// Transport failures and body-read IOExceptions report e.toString(), which
					// includes the exception class name.
					handler.notifyFailure(e.toString());
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					try {
						if (response.isSuccessful()) {
							// The raw response string is passed on without any JSON checks.
							String responseContent = response.body().string();
							LogUtil.log("DemoSdk","上传文件成功，返回结果："+responseContent);
							handler.notifySuccess(responseContent);
						} else {
							LogUtil.log("DemoSdk","上传文件失败"+response.message()+"  "+response.body().toString()+" "+response.toString());
							response.close();
							// Non-2xx responses are closed and then report the HTTP status message
							// through onFailure.
							handler.notifyFailure(response.message());
						}
					} catch (IOException e) {
						onFailure(call, e);
					}
				}
			});
		} catch (Exception e) {
			// Exceptions while building the request, before it is enqueued, go to onError rather
			// than onFailure.
			LogUtil.log("DemoSdk",e.toString());
			handler.notifyError(e.toString());
		}

	}



	/**
	 * 使用enqueue方法
	 * @param url
	 * @param callback
	 */
	public void requestGetByEnqueueResult(String url,final IHttpCallback callback) {

		final ResultHandler handler = new ResultHandler(callback);

		// There is no try block here, so an exception from Request.Builder.url, such as for a
		// malformed URL, reaches the caller instead of the callback.
		final Request request = new Request.Builder().url(url).build();
		Call call = mOkHttpClient.newCall(request);


		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.notifyRequestFail(NetErrorEnum.REQUEST_FAIL.getErrorCode(), e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {

					if (response.isSuccessful()) {
						ResponseBody responseBody = response.body();
						if (responseBody != null) {
							String responseContent = responseBody.string();

							// An empty body counts as a failure; otherwise the raw string is
							// delivered with no JSON unwrapping.
							if (TextUtils.isEmpty(responseContent)) {
								handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_EMPTY.getErrorCode(), NetErrorEnum.RESPONSE_BODY_EMPTY.getErrorMsg());
								return;
							}

							//这个是关键，返回前端的内容---成功返回
							handler.notifyResponseData(responseContent);
						} else {
							handler.notifyRequestFail(NetErrorEnum.RESPONSE_BODY_NULL.getErrorCode(), NetErrorEnum.RESPONSE_BODY_NULL.getErrorMsg());
						}
					} else {
						response.close();
						handler.notifyRequestFail(NetErrorEnum.RESPONSE_NO_SUCCESS.getErrorCode(), response.message());
					}

				} catch (IOException e) {
					// IOExceptions while reading the body are rerouted to onFailure, which gives
					// them the REQUEST_FAIL code.
					onFailure(call, e);
				}
			}
		});

	}



}

/*
 * Builds Retrofit converters for every request and response type from one Gson. A response is
 * parsed to a tree first, so the code check can drop "data" before the typed adapter maps it. Any
 * parse or mapping failure leaves as an IOException.
 */
package com.tm.face.http.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters for Retrofit. Responses whose "code" is not 200 are read without their "data",
 * so an error answer whose data has another shape (for example "" or []) still reaches the
 * observer as a code and message instead of a parse failure.
 */
public class CustomConverterFactory extends Converter.Factory {

    /**
     * Used as the content type of every request body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;

    private CustomConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomConverterFactory create() {
        return new CustomConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // One adapter is fetched per declared type, such as HttpLibResultModel<CreateApp>. This
        // factory never returns null, so it serves every return type.
        return new ResponseConverter<>(gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    /**
     * Body text to model; the "data" of a non-200 answer is dropped before mapping.
     */
    private static final class ResponseConverter<T> implements Converter<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        ResponseConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                JsonElement json = JsonParser.parseString(value.string());
                if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    JsonElement code = object.get("code");
                    // code is compared as text, so 200 and "200" both pass while 500 and "500"
                    // lose their data. A missing or non-primitive code keeps data.
                    if (code != null && code.isJsonPrimitive() && !"200".equals(code.getAsString())) {
                        object.remove("data");
                    }
                }
                // Maps the edited tree, so a non-200 answer gives a model whose data is null.
                return adapter.fromJsonTree(json);
            } catch (RuntimeException e) {
                throw new IOException("Bad response body: " + e.getMessage(), e);
            } finally {
                // The body is closed whether parsing succeeds or fails.
                value.close();
            }
        }
    }

    /**
     * Model to a JSON request body.
     */
    private static final class RequestConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        RequestConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            adapter.write(gson.newJsonWriter(writer), value);
            // Closing the writer flushes its buffered chars into the Buffer before the bytes are
            // read out.
            writer.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}

package io.lanvera.flagger;

import lombok.Data;

/**
 * A native reply, {"data":...,"error":"..."}.
 */
@Data
public class Response<T> {

    private T data;
    private String error;

}

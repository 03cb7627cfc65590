/*
 * Identifies a flag subject by id and an optional type, and toString gives JSON such as
 * {"id":"u1"}, leaving out type when it is null.
 */
package io.lanvera.flagger.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.lanvera.flagger.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class Entity {

    private String id;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String type;

    @Override
    public String toString() {
        return StringUtils.objectToString(this);
    }

}

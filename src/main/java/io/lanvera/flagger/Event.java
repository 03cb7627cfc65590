/*
 * Describes a tracked event as a name plus an optional entity, and toString renders it as JSON,
 * leaving out entity when it is null.
 */
package io.lanvera.flagger;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.lanvera.flagger.entity.Entity;
import io.lanvera.flagger.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class Event {

    private String name;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Entity entity;

    @Override
    public String toString() {
        return StringUtils.objectToString(this);
    }

}

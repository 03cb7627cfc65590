/*
 * Request body for a flag query: the flag's codename plus optional entity text, with toString
 * writing JSON that drops entity when it is null.
 */
package io.lanvera.flagger.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.lanvera.flagger.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class FlagDTO {

    private String codename;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String entity;

    @Override
    public String toString() {
        return StringUtils.objectToString(this);
    }

}

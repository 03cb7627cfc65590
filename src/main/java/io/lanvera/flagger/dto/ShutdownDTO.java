/*
 * Body for shutdown that carries the timeout as an int, so toString gives, for example,
 * {"timeout":100}.
 */
package io.lanvera.flagger.dto;

import io.lanvera.flagger.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class ShutdownDTO {

    private int timeout;

    @Override
    public String toString() {
        return StringUtils.objectToString(this);
    }

}

/*
 * Holds the settings that Flagger.init sends to the native Init call. It is built with Lombok's
 * builder and rendered by toString through StringUtils.
 */
package io.lanvera.flagger;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.lanvera.flagger.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class FlaggerInitConfig {

    /**
     * Jackson's NON_NULL rule drops these fields when they are null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String apiKey;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String sourceURL;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String backupSourceURL;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String sseURL;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String ingestionURL;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private LogLevel logLevel;
    /**
     * Defaults apply only through the builder; the all-args constructor takes whatever values it
     * is given.
     */
    @Builder.Default
    private String sdkName = "java";
    /**
     * Null if project.properties supplied no version.
     */
    @Builder.Default
    private String sdkVersion = Flagger.SDK_VERSION;

    @Override
    public String toString() {
        return StringUtils.objectToString(this);
    }

}

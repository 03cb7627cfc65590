/* Stand-in for the native flagger library, for running and testing the SDK: the nine calls of
 * FlaggerLibrary, answered from a JSON flags file (sourceURL), with Publish and Track appended to
 * an ingestion file (ingestionURL). Build: gcc -shared -fPIC -o libflagger.so flagger.c -lcjson */
#include <cjson/cJSON.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define get cJSON_GetObjectItemCaseSensitive

static int initialized;
static cJSON *flags;
static char *entity_id;
static FILE *ingestion;
static char *last_answer;

static char *answer(cJSON *data, const char *error) {
    cJSON *response = cJSON_CreateObject();
    cJSON_AddItemToObject(response, "data", data ? data : cJSON_CreateNull());
    cJSON_AddStringToObject(response, "error", error);
    free(last_answer);
    last_answer = cJSON_PrintUnformatted(response);
    cJSON_Delete(response);
    return last_answer;
}

/* The "id" of the entity that a request carries as a JSON string, copied, or NULL. */
static char *request_entity_id(cJSON *request) {
    cJSON *entity = cJSON_Parse(cJSON_GetStringValue(get(request, "entity")));
    char *id = cJSON_GetStringValue(get(entity, "id"));
    id = id ? strdup(id) : NULL;
    cJSON_Delete(entity);
    return id;
}

static void reset(void) {
    if (ingestion) fclose(ingestion);
    ingestion = NULL;
    cJSON_Delete(flags);
    flags = NULL;
    free(entity_id);
    entity_id = NULL;
    initialized = 0;
}

static cJSON *read_flags(const char *path) {
    FILE *file = path ? fopen(path, "rb") : NULL;
    if (!file) return NULL;
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    rewind(file);
    char *text = calloc(size + 1, 1);
    size_t read = fread(text, 1, size, file);
    fclose(file);
    cJSON *json = read == (size_t) size ? cJSON_Parse(text) : NULL;
    free(text);
    if (cJSON_IsObject(json)) return json;
    cJSON_Delete(json);
    return NULL;
}

char *Init(char *request) {
    reset();
    cJSON *config = cJSON_Parse(request);
    char *api_key = cJSON_GetStringValue(get(config, "apiKey"));
    char *ingestion_path = cJSON_GetStringValue(get(config, "ingestionURL"));
    const char *error = "";
    if (!api_key || !*api_key) {
        error = "apiKey is required";
    } else if (!(flags = read_flags(cJSON_GetStringValue(get(config, "sourceURL"))))) {
        error = "flags file (sourceURL) can't be read or parsed";
    } else if (ingestion_path && !(ingestion = fopen(ingestion_path, "a"))) {
        error = "ingestion file (ingestionURL) can't be opened";
    } else {
        initialized = 1;
    }
    cJSON_Delete(config);
    if (!initialized) reset();
    return answer(NULL, error);
}

char *SetEntity(char *request) {
    if (!initialized) return answer(NULL, "not initialized");
    cJSON *json = cJSON_Parse(request);
    free(entity_id);
    entity_id = request_entity_id(json);
    cJSON_Delete(json);
    return answer(NULL, "");
}

static char *ingest(char *request) {
    if (!initialized) return answer(NULL, "not initialized");
    if (ingestion) {
        fprintf(ingestion, "%s\n", request);
        fflush(ingestion);
    }
    return answer(NULL, "");
}

char *Publish(char *request) {
    return ingest(request);
}

char *Track(char *request) {
    return ingest(request);
}

/* Answers the flag's field when it has one of the right type, else the fallback. A flag that
 * lists "entities" counts as missing for an entity not listed and for no entity. */
static char *flag_field(char *request, const char *name, cJSON_bool (*is_type)(const cJSON *),
                        cJSON *fallback) {
    if (!initialized) {
        cJSON_Delete(fallback);
        return answer(NULL, "not initialized");
    }
    cJSON *json = cJSON_Parse(request);
    cJSON *flag = get(flags, cJSON_GetStringValue(get(json, "codename")));
    cJSON *entities = get(flag, "entities");
    if (entities) {
        char *id = get(json, "entity") ? request_entity_id(json) : (entity_id ? strdup(entity_id) : NULL);
        int listed = 0;
        cJSON *item;
        cJSON_ArrayForEach(item, entities) {
            listed |= id && cJSON_IsString(item) && !strcmp(item->valuestring, id);
        }
        free(id);
        if (!listed) flag = NULL;
    }
    cJSON *value = get(flag, name);
    if (is_type(value)) {
        cJSON_Delete(fallback);
        fallback = cJSON_Duplicate(value, 1);
    }
    cJSON_Delete(json);
    return answer(fallback, "");
}

char *FlagIsEnabled(char *request) {
    return flag_field(request, "enabled", cJSON_IsBool, cJSON_CreateFalse());
}

char *FlagIsSampled(char *request) {
    return flag_field(request, "sampled", cJSON_IsBool, cJSON_CreateFalse());
}

char *FlagGetVariation(char *request) {
    return flag_field(request, "variation", cJSON_IsString, cJSON_CreateString("off"));
}

char *FlagGetPayload(char *request) {
    return flag_field(request, "payload", cJSON_IsObject, cJSON_CreateObject());
}

char *Shutdown(char *request) {
    (void) request;
    int was_initialized = initialized;
    reset();
    return answer(cJSON_CreateBool(was_initialized), "");
}

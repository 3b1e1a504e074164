/*
 * Saves and restores TimerState values as JSON without losing their concrete class. Each state is
 * written as an object with its runtime class name under "kind" and its fields under "fields".
 * Reading loads that class by name. If the class has a static INSTANCE field, as a Kotlin object
 * does, that very instance is returned; otherwise the class is rebuilt from "fields".
 */
package app.call.Action.timer.data

import app.call.timer.TimerState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * TimerStore's JSON: a state carries its class, so it reads back as the same kind (a Kotlin
 * object as that very object).
 */
object JsonUtils {
    /**
     * A converter with no adapter, used for a state's own fields; converting through gson here
     * would pass the state back into StateAdapter and recurse without end.
     */
    private val plain = Gson()

    /**
     * The hierarchy adapter covers every subclass of TimerState, so Tick, Stop and Empty all go
     * through StateAdapter.
     */
    val gson: Gson = GsonBuilder().registerTypeHierarchyAdapter(TimerState::class.java, StateAdapter).create()

    private object StateAdapter : JsonSerializer<TimerState>, JsonDeserializer<TimerState> {
        override fun serialize(src: TimerState, type: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                addProperty("kind", src.javaClass.name)
                add("fields", plain.toJsonTree(src))
            }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): TimerState {
            val kind = Class.forName(json.asJsonObject.get("kind").asString)
            // For Tick(5) no INSTANCE field exists, so the lookup gives null and the state is
            // rebuilt from its fields.
            val instance = kind.declaredFields.firstOrNull { it.name == "INSTANCE" }?.get(null)
            return (instance ?: plain.fromJson(json.asJsonObject.get("fields"), kind)) as TimerState
        }
    }
}

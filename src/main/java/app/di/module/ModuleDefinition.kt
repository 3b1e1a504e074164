/*
 * Registers five content-layer types as lazy Koin singletons, each built by its own definition
 * object. Passing this object to a module applies all five registrations.
 */
package app.di.module

import app.data.content.Api
import app.data.content.ImageItem
import app.data.content.Repository
import app.data.content.service.ServiceDef
import app.shared.content.storage.DataSource
import kotlin.jvm.internal.Lambda
import org.koin.core.module.Module

object ModuleDefinition : Lambda<Unit>(1), (Module) -> Unit {
    /**
     * Implementing (Module) -> Unit lets this object be handed over as a module body, and invoking
     * it just runs defineModules on that module.
     */
    override fun invoke(module: Module) = defineModules(module)

    // Registers every definition as a singleton that is neither overridden nor created at start.
    fun defineModules(module: Module) {
        module.single<ServiceDef>(
            createdAtStart = false,
            override = false,
            definition = DefinitionThree,
        )
        module.single<Api>(
            createdAtStart = false,
            override = false,
            definition = DefinitionOne,
        )
        module.single<Repository>(
            createdAtStart = false,
            override = false,
            definition = DefinitionTwo,
        )
        // DefinitionFour resolves ServiceDef only when an ImageItem is first requested, so
        // ServiceDef must be registered in a loaded module by then.
        module.single<ImageItem>(
            createdAtStart = false,
            override = false,
            definition = DefinitionFour,
        )
        // With override false, registering DataSource again elsewhere would conflict instead of
        // replacing this one.
        module.single<DataSource>(
            createdAtStart = false,
            override = false,
            definition = DataSourceDefinition,
        )
    }

}

/*
 * Koin factory lambdas, each taking the scope and parameters and returning one instance. The Api
 * definition builds a new type 1 client, which is the app server. Repository and ServiceDef take
 * that Api from the same scope, so the Api definition must be registered there too.
 */
package app.di.module

import app.data.api.ServiceFactory
import app.data.content.Api
import app.data.content.Repository
import app.data.content.service.ServiceDef
import app.shared.content.storage.DataSource
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definitions of ModuleDefinition, in the form of DefinitionFour.
 */
object DefinitionOne : Lambda<Api>(2), (Scope, DefinitionParameters) -> Api {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Api = ServiceFactory(1).createService()
}

object DefinitionTwo : Lambda<Repository>(2), (Scope, DefinitionParameters) -> Repository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Repository = Repository(scope.get<Api>())
}

object DefinitionThree : Lambda<ServiceDef>(2), (Scope, DefinitionParameters) -> ServiceDef {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ServiceDef = ServiceDef(scope.get<Api>())
}

object DataSourceDefinition : Lambda<DataSource>(2), (Scope, DefinitionParameters) -> DataSource {
    /**
     * Uses the Android context given to Koin at start-up, so this fails if none was set.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DataSource = DataSource(scope.androidContext())
}

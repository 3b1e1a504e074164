/*
 * Supplies the Koin definition that builds an ImageItem from a ServiceDef resolved in the
 * requesting scope.
 */
package app.di.module

import app.data.content.ImageItem
import app.data.content.service.ServiceDef
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DefinitionFour : Lambda<ImageItem>(2), (Scope, DefinitionParameters) -> ImageItem {
    /**
     * The definition parameters are ignored, so every ImageItem depends only on the resolved
     * ServiceDef.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ImageItem = ImageItem(scope.get<ServiceDef>())
}

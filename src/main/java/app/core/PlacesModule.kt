/*
 * Registers three Koin singletons: a Places client, a Retrofit MapsApiService and
 * PlacesRepositoryImpl, which is exposed as PlacesRepository and gets its two dependencies from
 * Koin.
 */
package app.core

import com.google.android.libraries.places.api.Places
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

object PlacesModule {
    private fun Module.configure() {
        single {
            // Places must be initialized before createClient is called, so both steps run inside
            // this one factory.
            Places.initialize(androidContext(), ApiKeys.placesApiKey())
            Places.createClient(androidContext())
        }
        // With createdAtStart, Koin builds this service when it starts rather than on first
        // injection.
        single<MapsApiService>(createdAtStart = true) {
            val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
            val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/")
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(ResponseCallAdapterFactory.create())
                .client(client)
                .build()
                .create(MapsApiService::class.java)

        }

        single { PlacesRepositoryImpl(get(), get()) } bind PlacesRepository::class
    }
    val module: Module = module { configure() }
}

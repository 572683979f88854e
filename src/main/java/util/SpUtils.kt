package util

/** The screens' settings; they live in the app's one store. */
object SpUtils {
    @JvmStatic
    fun getInstance(): KvStore = KvStore.get()
}

/*
 * Returns value unchanged, and count has no effect on the result.
 */
package beltenix.wytee.disctrack.viewmodel

internal class ChangesMapper {
     suspend operator fun invoke(value: String, count: Int):String  {
        return value
    }
}

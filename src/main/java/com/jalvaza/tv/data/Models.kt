/*
 * Holds the immutable records the data layer passes around: the account; catalogue entries for
 * live channels, films and series; their detail records; episodes; guide entries; and the sign-in
 * error. Codec builds Live, Vod and Series field by field through their constructors, so a new
 * field must also be written and read in Codec before it is stored.
 */
package com.jalvaza.tv.data

data class Account(
    val server: String,
    val username: String,
    val password: String,
    val status: String,
    val exp: Long?,
    val maxConn: Int,
    val activeCons: Int,
    val isTrial: Boolean,
    val bypassEnabled: Boolean,
)

data class Category(val id: String, val name: String)

data class Live(val id: Int, val name: String, val icon: String?, val categoryId: String, val num: Int, val isAdult: Boolean)

data class Vod(
    val id: Int,
    val name: String,
    val icon: String?,
    val categoryId: String,
    val ext: String,
    val rating: String?,
    val isAdult: Boolean,
    val tmdb: String?,
    val added: Long,
    /** The name as the panel gives it, language tag included. */
    val raw: String,
)

data class Series(
    val id: Int,
    val name: String,
    val icon: String?,
    val categoryId: String,
    val plot: String?,
    val rating: String?,
    val year: String?,
    val tmdb: String?,
    val added: Long,
    /** The name as the panel gives it, language tag included. */
    val raw: String,
)

data class VodInfo(
    val plot: String?,
    val cast: String?,
    val genre: String?,
    val year: String?,
    val duration: String?,
    val backdrop: String?,
    val rating: String?,
)

/**
 * seasons maps a season number to that season's episodes, and each Episode repeats its own season.
 */
data class SeriesInfo(val plot: String?, val cast: String?, val genre: String?, val backdrop: String?, val seasons: Map<Int, List<Episode>>)

data class Episode(val id: String, val title: String, val season: Int, val num: Int, val ext: String, val plot: String?, val img: String?)

data class EpgItem(val title: String, val start: Long, val stop: Long)

/**
 * The exception message is the reason's name, such as EXPIRED.
 */
class AuthException(val reason: Reason) : Exception(reason.name) {
    enum class Reason { WRONG_CREDENTIALS, EXPIRED }
}

/*
 * Body for creating or saving a note.
 */
package com.market.pro.data.models

import com.google.gson.annotations.SerializedName

data class NoteRequest(
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String
)

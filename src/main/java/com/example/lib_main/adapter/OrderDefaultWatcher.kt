package com.example.lib_main.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.example.lib_main.R

/**
 * Shows [value] in a recycled row's EditText and reports edits through [onChange]; the watcher of
 * the row's previous item is removed first.
 */
internal fun EditText.bindValue(value: String, onChange: (String) -> Unit) {
    (getTag(R.id.tv_name) as? TextWatcher)?.let { removeTextChangedListener(it) }
    // setText runs before the new watcher is added, so showing the value does not call onChange.
    setText(value)
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Null text is reported as an empty string.
        override fun afterTextChanged(s: Editable?) = onChange(s?.toString().orEmpty())
    }
    addTextChangedListener(watcher)
    // R.id.tv_name is used only as a tag key here. Storing anything else under it on this view
    // would stop the old watcher from being found.
    setTag(R.id.tv_name, watcher)
}

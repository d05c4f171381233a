/*
 * Shows the server notes as a list with create, edit and delete, with every change going through
 * MainViewModel. NotesScreen loads notes once on entry and collects the notes, loading and error
 * flows. A single `editing` state decides whether NoteDialog is open and what it edits. NoteRow
 * reports taps as edit or delete callbacks. NoteDialog keeps its own draft and calls onSave only
 * when the title or the content is non-blank; NotesScreen then chooses create or update from the
 * note id and closes the dialog.
 */
package com.market.pro.ui.notes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.ServerNote
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.fullDateRu
import com.market.pro.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesScreen(viewModel: MainViewModel, onBack: () -> Unit = {}) {
    // Keyed on Unit, so it runs when the screen enters composition and not on later
    // recompositions; leaving and coming back loads again.
    LaunchedEffect(Unit) { viewModel.loadNotes() }
    // Each of these three flows recomposes the screen when it changes, which moves the view
    // between the spinner, empty and list branches below.
    val notes by viewModel.notes.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // null: no dialog; id 0: a new note; otherwise the note being edited.
    var editing by remember { mutableStateOf<ServerNote?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Заметки", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
                actions = {
                    IconButton(onClick = { editing = ServerNote() }) { Icon(Icons.Filled.Add, "Добавить") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1, titleContentColor = textPrimary,
                    navigationIconContentColor = textPrimary, actionIconContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { pad ->
        Column(Modifier.fillMaxSize().background(background).padding(pad)) {
            // Sits above the `when`, so an error shows together with the spinner, the empty text
            // or the list.
            error?.let { Text(it, color = redColor, fontSize = 13.sp, modifier = Modifier.padding(16.dp)) }
            when {
                // The spinner replaces the content only while nothing has loaded yet; a reload
                // with notes already present keeps the list visible.
                loading && notes.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = accent) }
                // Reached when not loading and the list is empty, including after a failed first
                // load, where the error line above explains why.
                notes.isEmpty() ->
                    Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Заметок нет", color = textMuted) }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each row's lambdas capture that row's note, so edit opens the dialog with
                    // that note and delete sends its id.
                    items(notes) { note ->
                        NoteRow(note, onEdit = { editing = note }, onDelete = { viewModel.deleteNote(note.id) })
                    }
                }
            }
        }
    }

    // Composed outside the Scaffold, and only while editing is non-null; setting it to null
    // removes the dialog and its draft state.
    editing?.let { note ->
        NoteDialog(note, onDismiss = { editing = null }) { title, content ->
            if (note.id == 0) viewModel.createNote(title, content) else viewModel.updateNote(note.id, title, content)
            // Cleared right after the view model call on both paths, so the dialog closes whatever
            // the save leads to, and the next open starts from a fresh draft.
            editing = null
        }
    }
}

@Composable
private fun NoteRow(note: ServerNote, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The whole row opens the editor, the same as the edit button; only the delete button does
    // something else.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface1).clickable(onClick = onEdit)
            .padding(start = 14.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(Modifier.weight(1f)) {
            // A blank title or blank content is left out entirely, so a note with only text shows
            // no title line.
            if (note.title.isNotBlank()) {
                Text(note.title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            if (note.content.isNotBlank()) {
                Text(note.content, color = textMuted, fontSize = 13.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
            }
            // Uses createdAt only when updatedAt is null, so an edited note shows its last change.
            Text(fullDateRu(note.updatedAt ?: note.createdAt), color = textMuted, fontSize = 11.sp)
        }
        // These buttons sit inside the clickable row but handle their own taps, so delete does not
        // also open the editor.
        IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, "Изменить", tint = textMuted) }
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, "Удалить", tint = textMuted) }
    }
}

@Composable
private fun NoteDialog(note: ServerNote, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // remember has no key, so the draft is copied from note once, when the dialog enters
    // composition; later changes to note do not reach the fields.
    var title by remember { mutableStateOf(note.title) }
    var content by remember { mutableStateOf(note.content) }
    // Set only by the save button. Typing does not clear it, so it stays until the dialog closes.
    var formError by remember { mutableStateOf<String?>(null) }
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = accent, unfocusedBorderColor = border,
        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary)
    // Saving needs a non-blank title or non-blank content; with both blank, the save button sets
    // formError instead. Dismissing by the back button, a tap outside or Отмена discards the draft
    // without saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (note.id == 0) "Новая заметка" else "Изменить заметку") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title stays on one line, while the text field below starts at four lines and
                // grows.
                OutlinedTextField(title, { title = it }, label = { Text("Заголовок") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), colors = fieldColors)
                OutlinedTextField(content, { content = it }, label = { Text("Текст") }, minLines = 4,
                    modifier = Modifier.fillMaxWidth(), colors = fieldColors)
                formError?.let { Text(it, color = redColor, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (title.isBlank() && content.isBlank()) formError = "Заметка пуста" else onSave(title, content)
            }) { Text("Сохранить", color = accent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        containerColor = surface1
    )
}

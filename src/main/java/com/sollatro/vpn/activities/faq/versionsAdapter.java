/*
 * Binds a list of Versions to FAQ rows and keeps each row's open state in its Versions object, not
 * in the view. onBindViewHolder copies the question, the answer and that flag into a recycled row.
 * The row's click listener flips the flag and asks for only that position to be rebound, and the
 * rebind is what shows or hides the answer.
 */
package com.sollatro.vpn.activities.faq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollatro.vpn.R;

import java.util.List;

/**
 * FAQ list: each row shows a question; a tap shows its answer, a second tap hides it.
 */
public class versionsAdapter extends RecyclerView.Adapter<versionsAdapter.VersionVH> {

    /**
     * The list is held as given, not copied, so changes made to it elsewhere appear only after a
     * notify call.
     */
    private final List<Versions> versionsList;

    public versionsAdapter(List<Versions> versionsList) {
        this.versionsList = versionsList;
    }

    @NonNull
    @Override
    public VersionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);
        return new VersionVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VersionVH holder, int position) {
        Versions versions = versionsList.get(position);
        holder.question.setText(versions.getQuestions());
        holder.answers.setText(versions.getAnswer());
        // Visibility is set on every bind because a recycled holder still carries the visibility
        // of the row it showed before.
        holder.answers.setVisibility(versions.isExpandable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return versionsList.size();
    }

    class VersionVH extends RecyclerView.ViewHolder {

        TextView question, answers;

        VersionVH(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            answers = itemView.findViewById(R.id.answers);
            itemView.findViewById(R.id.linearLayout).setOnClickListener(v -> {
                // NO_POSITION (-1) occurs while the item is being removed or the list awaits
                // layout, and get(-1) would throw.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Versions versions = versionsList.get(position);
                versions.setExpandable(!versions.isExpandable());
                notifyItemChanged(position);
            });
        }
    }
}

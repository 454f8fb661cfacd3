// Stand-in for the Firebase Realtime Database SDK, which is not served here: the listener
// interface passed to DatabaseReference.addListenerForSingleValueEvent.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}

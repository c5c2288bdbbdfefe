// Stand-in for Realm's io.realm.RealmList: a list field of a model class.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {
}

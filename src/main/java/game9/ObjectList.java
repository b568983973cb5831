package game9;

import java.util.Vector;

public final class ObjectList {

    private Vector elements; // Вектор элементов

    // Инициализация вектора
    {
        elements = new Vector();
    }

    public ObjectList(String str) {
    }

    public ObjectList() {
    }

    // Добавление объекта в конец вектора
    public final void add(Object obj) {
        elements.addElement(obj);
    }

    // Получение размера вектора
    public final int size() {
        // Treats a missing vector as empty.
        return (elements == null ? 0 : elements.size());
    }

    // Получение объекта по индексу
    public final Object get(int idx) {
        // Out-of-range indexes return null instead of throwing, and callers rely on this.
        if (idx > -1 && idx < elements.size()) {
            return elements.elementAt(idx);
        } else {
            return null;
        }
    }

    // Установка объекта по индексу
    public final void set(Object obj, int idx) {
        // Out-of-range set and removeAt calls are silently ignored.
        if (idx > -1 && idx < elements.size()) {
            elements.setElementAt(obj, idx);
        }
    }

    // Поиск индекса объекта
    public final int indexOf(Object obj) {
        return elements.indexOf(obj);
    }

    // Удаление объекта по индексу
    public final void removeAt(int idx) {
        if (idx > -1 && idx < elements.size()) {
            elements.removeElementAt(idx);
        }
    }

    // Удаление объекта
    public final void remove(Object obj) {
        elements.removeElement(obj);
    }

    // Очистка вектора
    public final void clear() {
        elements.removeAllElements();
    }

    // Вставка объекта по индексу
    public final void insertFirst(Object obj, int i) {
        if (i > -1 && i <= elements.size()) {
            elements.insertElementAt(obj, i);
        }
    }
}

package ru.dalnedor.otf.legacy.listener;

/**
 * The fragments shown here write messages only when their isTest flag is true.
 */
public interface IToLog {
    /** Метод для обеспечения возможности логирования работы фрагмента
     @param message входной параметр, сообщение на вывод в лог
     */
    void ToLog(String message);
}

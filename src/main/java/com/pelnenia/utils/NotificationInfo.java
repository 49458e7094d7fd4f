package com.pelnenia.utils;

import java.io.Serializable;

/**
 * Contenido de una notificación recibida, extra "NotificationContent" del aviso
 * com.pelnenia.NOTIFICATION_RECEIVED. MainActivity solo comprueba que llega.
 */
public class NotificationInfo implements Serializable {
}

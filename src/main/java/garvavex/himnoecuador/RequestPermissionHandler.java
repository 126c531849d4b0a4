package garvavex.himnoecuador;

/**
 * Type of PantallaInicial's mRequestPermissionHandler field. Nothing calls a member of it.
 */
public class RequestPermissionHandler {
}

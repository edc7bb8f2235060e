package net.zaltatix.sox;

/** An item of a client's list (clsCliente.listaItem); nothing reads or writes its contents. */
public class clsArticulo {
}

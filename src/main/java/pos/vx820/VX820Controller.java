package pos.vx820;

import android.content.Context;
import android.content.Intent;

import log.Logger;

/**
 * How to use it:
 *  // iniciar transaccion
 VX820Controller controller = new VX820Controller();
 controller.start(context, "0.00", ispendingSale); // este iniciara el servicio, la bandera indicara si se inicia la lectura de tarjeta o solo se informa la conexion
 */
public  class VX820Controller {

    private Context	context;

    /**
     * Requires start() to have run first, because context is only assigned there.
     */
    public void stop(){
        Logger.log("Se detiene VX820 service");
        context.stopService(new Intent(context, VX820Service.class));
    }
    /**
     * The new instance reaches only shared state: the UsbSerialPort singleton and the static
     * displayBlocked flag.
     */
    public void releaseDisplay(){
        VX820Service service  = new VX820Service();
        service.releaseDisplay();
    }
    public void sendEmvFull(){
        VX820Service service  = new VX820Service();
        service.sendEmvFull();
    }
    public void start(Context context, String amount, boolean pendingSale) {
        this.context							=	context;

        //se actualizan los valores estáticos
        VX820Service.amount						=	amount;
        VX820Service.appContext					= 	context;
        VX820Service.pendingSale				=	pendingSale;

        Logger.log("Se inicializa VX820 service");

        context.startService(new Intent(this.context, VX820Service.class));
    }
}

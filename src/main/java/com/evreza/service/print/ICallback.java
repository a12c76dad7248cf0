/*
 * Declares the three callbacks of the print start sequence: delivering the bound service,
 * reporting that it started, and letting the caller set notification info and begin printing.
 */
package com.evreza.service.print;

public interface ICallback
{
    interface IConnection
    {
        void getService(PrintService service);
    }

    interface IService
    {
        void start(PrintService service);
    }

    interface IBinder
    {
        PrintService.NotifyInfo setNotifyInfo(PrintService.NotifyInfo notifyInfo);
        void startPrint();
    }
}
